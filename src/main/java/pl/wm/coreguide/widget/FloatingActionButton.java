/*
 * Gives the button an oval GradientDrawable background of one fixed colour in the XML constructor,
 * so this replaces any background set in layout attributes.
 */
package pl.wm.coreguide.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round image button drawn on a plain filled circle.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFF368BB5);
		setBackgroundDrawable(circle);
	}
}
