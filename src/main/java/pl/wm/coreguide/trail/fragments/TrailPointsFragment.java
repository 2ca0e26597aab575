/*
 * Shows the trail's points as a ViewPager of TrailSlideFragment pages and reports page changes to
 * the content fragment, which moves the map. The callback interface comes from the target fragment
 * in onCreate, so it is set before onCreateView builds the adapter from the trail's points.
 * Outside code moves the pager through select, and when the page actually changes, onPageSelected
 * fires and the map follows.
 */
package pl.wm.coreguide.trail.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.trail.ITrailInterface;
import pl.wm.coreguide.trail.model.CGTrailPointObject;

public class TrailPointsFragment extends Fragment {

    public static TrailPointsFragment newInstance() {
        TrailPointsFragment fragment = new TrailPointsFragment();
        return fragment;
    }

    public ITrailInterface.ITrailContentInterface iTrailContentInterface;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onAttachFragment(getTargetFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_trail_points, container, false);
        initAdapter(superView);
        return superView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iTrailContentInterface=null;
    }


    public void onAttachFragment(Fragment fragment) {
        try {
            iTrailContentInterface = (ITrailInterface.ITrailContentInterface) fragment;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement ITrailContentInterface");
        }

    }


    /**
     * State pager adapter that also listens to its own pager. It keeps weak references to the page
     * fragments the pager has instantiated, keyed by position. A live page can then be looked up
     * without keeping destroyed pages alive.
     */
    private class TrailSlidePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        List<CGTrailPointObject> points;
        private SparseArray<WeakReference<Fragment>> mFragments
                = new SparseArray<WeakReference<Fragment>>();

        public TrailSlidePagerAdapter(FragmentManager fm, List<CGTrailPointObject> points) {
            super(fm);
            this.points = points;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // Recorded after the base class has created or restored the fragment for this
            // position.
            mFragments.put(position, new WeakReference<Fragment>(f));
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragments.remove(position);
        }

        /**
         * Returns the live fragment for a position if it is still referenced. Otherwise it builds
         * a new slide for that point, giving it the callback interface and the content fragment as
         * its target.
         */
        public Fragment getFragment(int position) {
            WeakReference<Fragment> ref = mFragments.get(position);
            Fragment fragment = ref != null ? ref.get() : null;
            if (fragment == null) {
                TrailSlideFragment trailSlideFragment = TrailSlideFragment.newInstance(points.get(position));
                trailSlideFragment.setInterface(iTrailContentInterface);
                trailSlideFragment.setTargetFragment(getTargetFragment(), 0);
                fragment = trailSlideFragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Delegates to getFragment, so the pager's requests and onPageSelected share one
            // lookup.
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The map is notified first. Then the page's fragment is fetched, from the weak map
            // when the pager has instantiated it, and told to check its scroll view.
            iTrailContentInterface.onSlidePointSelected(position);

            TrailSlideFragment trailSlideFragment =  (TrailSlideFragment)getItem(position);
            trailSlideFragment.isScrollViewAttach();
        }
    }

    private void initAdapter(View superView) {
        mPager = (ViewPager) superView.findViewById(R.id.pager);
        mPagerAdapter = new TrailSlidePagerAdapter(getFragmentManager(), iTrailContentInterface.trailObject().getPoints());
        mPager.setAdapter(mPagerAdapter);
        // The adapter serves as the listener, and this call replaces any earlier page change
        // listener.
        mPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) mPagerAdapter);
    }

    /**
     * Changes the visible page. onPageSelected, and with it the map update, follows only when the
     * index differs from the current page.
     */
    public void select(int position){
        mPager.setCurrentItem(position);
    }

}
