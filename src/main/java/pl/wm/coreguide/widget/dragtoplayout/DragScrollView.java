/*
 * A ScrollView that works with an enclosing drag panel through ITrailContentInterface. Touches and
 * overscrolls report through onTouchModeChange whether the content is at its top. While the view
 * is attached, it also listens on EventBus for panel state changes and scrolls back to the top
 * when the panel expands. setInterface must be called before any touch, scroll or event, because
 * the interface is used without a null check.
 */
package pl.wm.coreguide.widget.dragtoplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.trail.ITrailInterface;

@SuppressLint("ClickableViewAccessibility")
public class DragScrollView extends ScrollView  implements View.OnTouchListener{

    ITrailInterface.ITrailContentInterface iTrailContentInterface;

    public DragScrollView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public void setInterface(ITrailInterface.ITrailContentInterface iTrailContentInterface)
    {
        this.iTrailContentInterface = iTrailContentInterface;
    }
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {

        // At or past the top edge, the content always reports as attached to the top.
        if (scrollY <= 0)
        {
            iTrailContentInterface.onTouchModeChange(true);
        }

		// Overscroll at a non-negative scrollY is skipped unless the panel is collapsed.
		if (scrollY >= 0 && iTrailContentInterface.panelState() != DragTopLayout.PanelState.COLLAPSED) {
			return;
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	/**
	 * EventBus calls this for each posted PanelState event while the view is registered.
	 */
	public void onEvent(DragTopLayout.PanelState state) {
		
		if (state == DragTopLayout.PanelState.EXPANDED) {
			scrollTo(0, 0);
            iTrailContentInterface.onTouchModeChange(AttachUtil.isScrollViewAttach(this));
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnTouchListener(this);
		// Registration follows window attachment, and the matching unregister in
		// onDetachedFromWindow keeps the bus from holding a detached view.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setOnTouchListener(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        iTrailContentInterface.onTouchModeChange(AttachUtil.isScrollViewAttach(this));
		// Returning false lets the ScrollView still handle the touch normally.
		return false;
	}
}
