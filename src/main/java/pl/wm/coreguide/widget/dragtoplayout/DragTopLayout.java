/*
 * Keeps the content child's top in contentTop and moves the child with offsetTopAndBottom, between
 * 0 and the top view's measured height. A drag is detected in onInterceptTouchEvent or
 * onTouchEvent, each move calls setContentTop, and on release moveTo animates to the side the
 * finger went towards. settled then turns the final position into COLLAPSED or EXPANDED.
 * PanelListener hears every state change and slide ratio. openTopView and closeTopView reuse
 * moveTo, so programmatic and touch moves share one animator.
 */
package pl.wm.coreguide.widget.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Two children: the top view (child 0) and the content (child 1), laid out below the top view.
 * Dragging the content up slides it over the top view (COLLAPSED), dragging it down uncovers the
 * top view again (EXPANDED). While touch mode is off the drags are left to the children.
 */
public class DragTopLayout extends FrameLayout {

	public enum PanelState {
		COLLAPSED, EXPANDED, SLIDING
	}

	public interface PanelListener {
		void onPanelStateChanged(PanelState panelState);

		void onSliding(float ratio);

		void onRefresh();
	}

	private PanelListener panelListener;
	private PanelState state = PanelState.EXPANDED;
	private boolean touchMode = true;
	/**
	 * Top edge of the content: 0 when collapsed, the top view's height when expanded.
	 */
	private int contentTop = -1;
	/**
	 * The smallest movement in pixels that counts as a drag, taken from the system configuration.
	 */
	private int touchSlop;
	private float downY, downX;
	/**
	 * The value of contentTop when the drag began; each move adds the finger's travel since downY
	 * to it.
	 */
	private int dragStartTop;
	/**
	 * True from startDrag until the finger lifts, which tells onTouchEvent to move the content
	 * instead of waiting for the slop.
	 */
	private boolean dragging;
	private ValueAnimator animator;

	public DragTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragTopLayout listener(PanelListener panelListener) {
		this.panelListener = panelListener;
		return this;
	}

	/**
	 * false leaves every drag to the children (e.g. a scroll view not at its top).
	 */
	public DragTopLayout setTouchMode(boolean touchMode) {
		this.touchMode = touchMode;
		return this;
	}

	public PanelState getState() {
		return state;
	}

	public void openTopView(boolean anim) {
		moveTo(topHeight(), anim);
	}

	public void closeTopView(boolean anim) {
		moveTo(0, anim);
	}

	private int topHeight() {
		return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
	}

	private View content() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A collapsed or mid-drag panel keeps its offset across layouts. An expanded panel follows
		// the top view's current height, so a taller top view after relayout moves the content
		// with it.
		if (contentTop < 0 || state == PanelState.EXPANDED)
			contentTop = state == PanelState.COLLAPSED ? 0 : topHeight();
		View content = content();
		// Offsetting by the difference from the current top places the child at contentTop,
		// whatever position super.onLayout gave it.
		if (content != null)
			content.offsetTopAndBottom(contentTop - content.getTop());
	}

	private void setContentTop(int top) {
		contentTop = top;
		View content = content();
		if (content != null)
			content.offsetTopAndBottom(top - content.getTop());
		// The ratio is 0 when collapsed and 1 when expanded, e.g. top 150 with a 300-pixel top
		// view gives 0.5. It is skipped while the top view has no height, which avoids dividing by
		// zero.
		if (panelListener != null && topHeight() > 0)
			panelListener.onSliding((float) top / topHeight());
	}

	private void moveTo(final int target, boolean anim) {
		// Cancelling first means only one animation drives contentTop at a time.
		if (animator != null)
			animator.cancel();
		// Before the first layout contentTop is -1, so only the state is set; onLayout then places
		// the content from that state.
		if (!anim || contentTop < 0) {
			if (contentTop >= 0)
				setContentTop(target);
			settled(target);
			return;
		}
		animator = ValueAnimator.ofInt(contentTop, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setContentTop((Integer) animation.getAnimatedValue());
				// The last animation frame gives exactly target, and that is when the state
				// settles. A cancelled animation never calls settled.
				if (contentTop == target)
					settled(target);
			}
		});
		animator.start();
	}

	private void settled(int target) {
		// Any nonzero target counts as expanded.
		setState(target == 0 ? PanelState.COLLAPSED : PanelState.EXPANDED);
	}

	private void setState(PanelState newState) {
		// Listeners hear only real changes, so settling twice on the same side reports once.
		if (state != newState) {
			state = newState;
			if (panelListener != null)
				panelListener.onPanelStateChanged(newState);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With touch mode off or no content child, every event goes straight to the children.
		if (!touchMode || content() == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves down, which opens the top view; a move is only
			// taken if contentTop still has room in that direction.
			float dy = ev.getY() - downY;
			// Only vertical drags that start on the content and can move it.
			if (downY >= contentTop && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
					&& ((dy > 0 && contentTop < topHeight()) || (dy < 0 && contentTop > 0))) {
				// Returning true takes the rest of the gesture from the child, so later moves
				// arrive in onTouchEvent.
				startDrag(ev);
				return true;
			}
			break;
		}
		return false;
	}

	private void startDrag(MotionEvent ev) {
		if (animator != null)
			animator.cancel();
		dragging = true;
		// downY is reset to the current point so the content does not jump by the slop distance
		// already travelled.
		downY = ev.getY();
		dragStartTop = contentTop;
		setState(PanelState.SLIDING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Claims the gesture only for a down at or below contentTop in touch mode. If this
			// returns false, the rest of that gesture is not delivered here.
			return touchMode && content() != null && downY >= contentTop;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				// Small moves are consumed without moving anything until they pass the slop.
				if (!touchMode || Math.abs(ev.getY() - downY) <= touchSlop)
					return true;
				startDrag(ev);
			}
			int top = dragStartTop + (int) (ev.getY() - downY);
			// Clamped to 0..topHeight. For example, with a 300-pixel top view, a drag that starts
			// at 300 and moves down 80 stays at 300.
			setContentTop(Math.max(0, Math.min(topHeight(), top)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Settles on the side the content was moved towards.
				boolean open = contentTop == dragStartTop ? dragStartTop > 0 : contentTop > dragStartTop;
				// For example, starting at 300 and releasing at 200 moved up, so the panel closes
				// to 0. A release exactly at the start position returns to the side it started on.
				moveTo(open ? topHeight() : 0, true);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
