// Stand-in for Google Play services maps (not served by any registry): a support-library fragment
// showing a GoogleMap in a MapView. The map exists from the start, so getMap returns null only while
// Play services are not usable (GooglePlayServicesUtil), as on a device, and the map keeps its
// markers and camera when the fragment's view is made again.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private MapView view;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new MapView(inflater.getContext(), map);
		return view;
	}

	@Override
	public void onDestroyView() {
		view.onDestroy();
		view = null;
		super.onDestroyView();
	}

	public GoogleMap getMap() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS ? map : null;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}
}
