/*
 * Feeds a ready list of fragments to a state pager. The page count is the list size and page i is
 * element i of the list, which is kept by reference rather than copied.
 */
package pl.wm.coreguide.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager over a ready list of fragments. Page i is the list's own instance, so the caller can call
 * methods on fragments.get(pager.getCurrentItem()).
 */
public class AdapterObjects extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public AdapterObjects(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
