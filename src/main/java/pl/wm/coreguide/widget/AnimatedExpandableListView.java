/*
 * Pairs an ExpandableListView with an adapter base class. expandGroupWithAnimation records the
 * group in the adapter's animatedGroup before expanding, and the adapter's final getChildView
 * starts a fade on each child of that group as it is bound. The mark is cleared when the last
 * child binds, so later rebinds appear without a fade.
 */
package pl.wm.coreguide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can open with a short fade-in of their children. The adapter
 * must extend AnimatedExpandableListAdapter, which gives its rows through getRealChildView.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 250;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter instanceof AnimatedExpandableListAdapter)
			((AnimatedExpandableListAdapter) adapter).animatedGroup = groupPos;
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		// Collapses immediately; closing never fades.
		return collapseGroup(groupPos);
	}

	public void expandAll() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		// Uses plain expandGroup, so expanding all groups applies no fade.
		if (adapter != null)
			for (int i = 0; i < adapter.getGroupCount(); i++)
				expandGroup(i);
	}

	public void collapseAll() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter != null)
			for (int i = 0; i < adapter.getGroupCount(); i++)
				collapseGroup(i);
	}

	/**
	 * Subclasses give their child rows and counts through getRealChildView and
	 * getRealChildrenCount; the children of a group just opened with animation fade in.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Group whose children fade in on their next bind, -1 for none.
		 */
		int animatedGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// The mark clears only when the group's last child binds; until then every bind of
			// that group's rows fades.
			if (groupPosition == animatedGroup) {
				AlphaAnimation fade = new AlphaAnimation(0f, 1f);
				fade.setDuration(ANIMATION_DURATION);
				v.startAnimation(fade);
				// Resetting to -1 here keeps rows of the same group from fading again on scroll or
				// rebind.
				if (isLastChild)
					animatedGroup = -1;
			}
			return v;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			// Both methods are final so that subclasses supply rows and counts only through the
			// getReal methods.
			return getRealChildrenCount(groupPosition);
		}
	}
}
