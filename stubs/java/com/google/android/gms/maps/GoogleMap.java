// Stand-in for Google Play services maps (not served by any registry). The map keeps its markers,
// lines, areas, camera, map type, my-location state and listeners in memory. Camera moves take
// effect at once (animateCamera does not animate) and are reported to the camera listener after
// the caller's work, on the main thread. The my-location layer follows the device's
// LocationManager while enabled. MapView draws all of it as plain shapes and turns taps into
// marker and info-window clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	/**
	 * Only these two types are defined, while Play services also has none, terrain and hybrid; any
	 * other value is drawn as normal by MapView.
	 */
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final List<Polygon> polygons = new ArrayList<Polygon>();
	int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
	private MapView view;
	private final Runnable redraw = this::redraw;

	boolean myLocationEnabled;
	Location myLocation;
	private LocationListener locationListener;

	OnMarkerClickListener onMarkerClickListener;
	OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, redraw);
		markers.add(marker);
		redraw();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		redraw();
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		redraw();
		return polygon;
	}

	/** Removes every marker, line and area; camera, map type and listeners stay. */
	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
		redraw();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		int[] size = size();
		CameraPosition to = update.move.apply(camera, size[0], size[1], density());
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom));
		camera = new CameraPosition.Builder().target(to.target).zoom(zoom).build();
		redraw();
		cameraChanged();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		int[] size = size();
		return new Projection(camera, size[0], size[1], density());
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		redraw();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled)
			startLocation();
		else
			stopLocation();
		redraw();
	}

	/** The last fix shown by the my-location layer; null while the layer is off or has no fix. */
	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	/** Not used: the stand-in draws its own info window. */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	/** Not used: the stand-in has no marker dragging. */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	/** Called when a MapView starts showing this map. */
	void attach(MapView mapView) {
		view = mapView;
		if (myLocationEnabled)
			startLocation();
	}

	/** Called when the map's view goes away: location updates stop until a view comes back. */
	void detach(MapView mapView) {
		if (view != mapView)
			return;
		stopLocation();
		view = null;
	}

	/**
	 * Tells the camera listener afterwards on the main thread, as Play services does once a move is
	 * drawn (never inside moveCamera); MapView also calls it when its size changes.
	 */
	void cameraChanged() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (onCameraChangeListener != null)
				onCameraChangeListener.onCameraChange(camera);
		});
	}

	private void redraw() {
		if (view != null)
			view.invalidate();
	}

	/** The view's size, or the screen's while the view is not laid out yet. */
	private int[] size() {
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0)
			return new int[] { view.getWidth(), view.getHeight() };
		if (view != null) {
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			return new int[] { dm.widthPixels, dm.heightPixels };
		}
		return new int[] { 0, 0 };
	}

	private float density() {
		return view != null ? view.getResources().getDisplayMetrics().density : 1f;
	}

	private void startLocation() {
		if (view == null || locationListener != null)
			return;
		// Fixes come from LocationManager's enabled providers, requested every second, where Play
		// services uses its own location source.
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		locationListener = this::onLocation;
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
				lm.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// A missing permission is only logged here, whereas Play services'
			// setMyLocationEnabled throws SecurityException.
			Log.w("GoogleMap", "no location permission", e);
		}
		if (best != null) {
			myLocation = best;
			final Location first = best;
			// Reported later, as a fix arriving after the layer was turned on.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (myLocationEnabled && myLocation == first)
					onLocation(first);
			});
		}
	}

	private void stopLocation() {
		if (locationListener == null)
			return;
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(locationListener);
		locationListener = null;
	}

	private void onLocation(Location location) {
		myLocation = location;
		redraw();
		if (onMyLocationChangeListener != null)
			onMyLocationChangeListener.onMyLocationChange(location);
	}

	public interface OnMarkerClickListener {
		/** true when the click was handled; otherwise the map shows the info window and centres the marker. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	// Named in android-maps-extensions' classes, which fail bytecode verification when these are
	// missing; the stand-in never calls them.
	public interface CancelableCallback {
	}

	/**
	 * These are declared with no methods, unlike the Play services interfaces, which each declare
	 * their callbacks.
	 */
	public interface OnCameraIdleListener {
	}

	public interface OnCameraMoveCanceledListener {
	}

	public interface OnCameraMoveListener {
	}

	public interface OnCameraMoveStartedListener {
	}

	public interface OnCircleClickListener {
	}

	public interface OnGroundOverlayClickListener {
	}

	public interface OnInfoWindowCloseListener {
	}

	public interface OnInfoWindowLongClickListener {
	}

	public interface OnMapClickListener {
	}

	public interface OnMapLoadedCallback {
	}

	public interface OnMapLongClickListener {
	}

	public interface OnMyLocationButtonClickListener {
	}

	public interface OnPoiClickListener {
	}

	public interface OnPolygonClickListener {
	}

	public interface OnPolylineClickListener {
	}

	public interface SnapshotReadyCallback {
	}
}
