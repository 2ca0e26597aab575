/*
 * Hosts the promoted-events fragment as a child and keeps GPS tracking on while the fragment is
 * resumed. The host activity must implement FCategoriesInterface: onAttach takes it, and
 * onCreateView and update read the root layout and the child container id from it. It must be
 * created through newInstance, because onCreate reads isTransparent from the arguments. update
 * rebuilds the promo child from up to eight promo events each time it is called.
 */
package pl.wm.coreguide.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.events.FragmentEventPromo;
import pl.wm.coreguide.lokalizacja.GPSTrackerTheBestLocation;

public class FragmentCategories extends Fragment {

	GPSTrackerTheBestLocation gps;
	boolean isTransparent = false;
	
	private FCategoriesInterface finterface;

	public FragmentCategories() {

	}

	/**
	 * The flag goes into the arguments bundle, so it is still there when the system recreates the
	 * fragment.
	 */
	public static FragmentCategories newInstance(boolean isTransparent) {
		FragmentCategories fragmentDemo = new FragmentCategories();
		Bundle args = new Bundle();
		args.putBoolean("isTransparent", isTransparent);
		fragmentDemo.setArguments(args);
		return fragmentDemo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gps = new GPSTrackerTheBestLocation(getActivity());
		
		// This overwrites any value given earlier through setTransparentWhenNoPromo; a later call
		// to that setter only affects the next update.
		isTransparent = getArguments().getBoolean("isTransparent");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(finterface.onMainPromoLayout(),
				container, false);

		update();

		return rootView;
	}

	public void update() {
		FragmentEventPromo fEventpromo = FragmentEventPromo
				.newInstance(new DatabaseControlReadOnly(getActivity())
						.getPromoEvents(8), isTransparent);
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// replace drops any previous promo fragment in the container, so calling update again
		// swaps in fresh data instead of stacking fragments.
		transaction.replace(finterface.onEventPromoContainer(), fEventpromo);
		transaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// GPS runs only between onResume and onPause, so the tracker does not keep working while
		// the fragment is in the background.
		if (gps != null)
			gps.startUsingGPS();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (gps != null)
			gps.stopUsingGPS();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	public void setTransparentWhenNoPromo(boolean value){
		isTransparent = value;
	}
	
	/**
     * Interface implemented by the hosting activity to supply the layout
     * and the container for the promo events fragment.
     */
    public interface FCategoriesInterface {
    	public int onEventPromoContainer();
		public int onMainPromoLayout();
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			finterface = (FCategoriesInterface) getActivity();
		} catch (Exception ex) {

		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so onCreateView and update may only run while the fragment is
		// attached.
		finterface = null;
	}
}
