/*
 * Gives subclasses a ready extensions map. Once the activity is created, the child map fragment is
 * looked up. setUpMap runs only when both that fragment and its map exist, so inside setUpMap map
 * is never null.
 */
package pl.wm.coreguide.clustering;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;

import pl.wm.coreguide.R;

/**
 * Base of the clustered map screens. The subclass layout holds the extensions' SupportMapFragment
 * with id "map"; once the views exist its map is taken and setUpMap() is called, so map is set
 * before onResume.
 */
public abstract class ClusterMapBaseFragment extends Fragment {

	protected GoogleMap map;

	protected abstract void setUpMap();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		if (mapFragment != null) {
			map = mapFragment.getExtendedMap();
			if (map != null)
				setUpMap();
		}
	}
}
