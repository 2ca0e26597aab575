/*
 * Hosts a map view inside a support Fragment and builds camera updates that frame sets of points.
 * Subclasses put markers or points through buildBounds, which collects them into a LatLngBounds
 * and hands it to fit. fit picks either a fixed zoom or a box fitted to the screen. The resulting
 * CameraUpdate then goes to center, which moves or animates the camera. Every map call is skipped
 * while no map is present.
 */
package pl.wm.coreguide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import pl.wm.coreguide.R;

/**
 * Base of the map screens. The subclass layout holds a MapView with id "map"; once the view exists
 * the map is taken from it and setUpMap() is called, so map is set before onResume. The MapView
 * gets the fragment's lifecycle calls.
 */
public abstract class FragmentBaseMap extends Fragment {

	/**
	 * Null until onActivityCreated finds the MapView; changeMapType and center do nothing while it
	 * is null.
	 */
	protected GoogleMap map;
	private MapView mapView;

	protected abstract void setUpMap();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		// A layout without the map view leaves mapView null, and every lifecycle forward below is
		// then skipped.
		mapView = v == null ? null : (MapView) v.findViewById(R.id.map);
		if (mapView != null) {
			// The saved Bundle reaches the MapView before getMap, matching onSaveInstanceState,
			// which writes the map's state into the same Bundle.
			mapView.onCreate(savedInstanceState);
			map = mapView.getMap();
			setUpMap();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null)
			mapView.onResume();
	}

	@Override
	public void onPause() {
		// The MapView pauses before the fragment, mirroring onResume where it resumes after it.
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null)
			mapView.onLowMemory();
	}

	@Override
	public void onDestroyView() {
		if (mapView != null)
			mapView.onDestroy();
		// Cleared so no later callback reaches the destroyed MapView.
		mapView = null;
		super.onDestroyView();
	}

	/**
	 * Switches between the street map and the satellite view.
	 */
	public void changeMapType() {
		if (map != null)
			map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);
	}

	/**
	 * Does nothing without a map or an update; animate chooses a smooth camera move over a jump.
	 */
	protected void center(CameraUpdate cu, boolean animate) {
		if (map == null || cu == null)
			return;
		if (animate)
			map.animateCamera(cu);
		else
			map.moveCamera(cu);
	}

	/**
	 * Camera showing all markers and, if not null, the extra point.
	 */
	protected CameraUpdate buildBounds(List<Marker> markers, LatLng extra) {
		// LatLngBounds.Builder.build throws when nothing was included, so an empty marker list
		// with a null extra fails here.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker m : markers)
			builder.include(m.getPosition());
		if (extra != null)
			builder.include(extra);
		return fit(builder.build());
	}

	/**
	 * Camera showing all points; the list must not be empty.
	 */
	protected CameraUpdate buildBounds(List<LatLng> points) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points)
			builder.include(p);
		return fit(builder.build());
	}

	/**
	 * A box under 0.0001 degrees tall (one point) is shown at zoom 15 around its middle; any other
	 * box is fitted into 70% of the screen. The size is given, so the map need not be laid out yet.
	 */
	private CameraUpdate fit(LatLngBounds bounds) {
		// Example: points at latitudes 50.00001 and 50.00005 give a height of 0.00004, so the
		// camera centres on them at zoom 15. Only latitude is tested, so points spread purely
		// east–west also take this path.
		if (Math.abs(bounds.northeast.latitude - bounds.southwest.latitude) < 0.0001)
			return CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15);
		// Example: on a 1080x1920 screen the box is fitted into 756x1344 pixels with 4 pixels of
		// padding.
		return CameraUpdateFactory.newLatLngBounds(bounds,
				(int) (getResources().getDisplayMetrics().widthPixels * 0.7),
				(int) (getResources().getDisplayMetrics().heightPixels * 0.7), 4);
	}
}
