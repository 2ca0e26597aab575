/*
 * A TextView whose typeface comes from FontFactory, with the view's tag as the font key; every
 * constructor ends in the same init step.
 */
package pl.wm.coreguide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.wm.coreguide.other.FontFactory;

public class CustomTagFont extends TextView {
    // add the constructor for 1-3 arguments depending on your usage

    public CustomTagFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomTagFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTagFont(Context context) {
        super(context);
        init();
    }



    private void init() {
        // Skipped in the layout editor preview, so no font lookup runs there.
        if (!isInEditMode()) {
            // The tag must be a String or null; any other tag type makes this cast throw.
            setTypeface(FontFactory.getInstance().getFont((String) getTag(), getContext()));
        }

    }
}
