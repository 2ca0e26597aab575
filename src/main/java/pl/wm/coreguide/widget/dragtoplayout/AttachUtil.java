package pl.wm.coreguide.widget.dragtoplayout;

import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class AttachUtil {
	
	/**
	 * Is AbsListView attach to top
	 */
	public static boolean isAdapterViewAttach(AbsListView view) {
		
		// A null view counts as being at the top.
		if (view == null) {
			return true;
		}
		
		// At the top only when the first item is shown with its top edge in view. An empty list
		// counts as being at the top.
		if (view.getChildCount() > 0 && (view.getFirstVisiblePosition() > 0 ||
				view.getChildAt(0).getTop() < 0)) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Is ScrollView attach to top.
	 */
	public static boolean isScrollViewAttach(ScrollView view) {
		
		if (view == null) {
			return true;
		}
		
		if (view.getScrollY() > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Is WebView attach to top
	 */
	public static boolean isWebViewAttach(WebView view) {
		
		if (view == null) {
			return true;
		}
		
		if (view.getScrollY() > 0) {
			return false;
		}
		return true;
	}
}
