// Stand-in for Google Play services maps (not served by any registry): camera moves. A box is
// fitted on the Web Mercator plane: the target is the box's middle and the zoom the largest at
// which the box fits the given size (or the map's own size) less the padding on every side.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate((from, width, height, density) -> position);
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate((from, width, height, density) -> position(target, from.zoom));
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate((from, width, height, density) -> position(target, zoom));
	}

	/** Fits the box into the map's own size, so the map should be laid out. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		// Play services throws IllegalStateException when the map has no size yet, but this uses
		// whatever size GoogleMap gives at that point, the screen's or zero.
		return new CameraUpdate((from, width, height, density) -> fit(bounds, width, height, padding, density));
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate((from, w, h, density) -> fit(bounds, width, height, padding, density));
	}

	private static CameraPosition position(LatLng target, float zoom) {
		return new CameraPosition.Builder().target(target).zoom(zoom).build();
	}

	private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
		double west = Projection.x(bounds.southwest.longitude);
		double dx = Projection.x(bounds.northeast.longitude) - west;
		if (dx < 0)
			dx += 1; // across the 180th meridian
		double top = Projection.y(bounds.northeast.latitude);
		double dy = Projection.y(bounds.southwest.latitude) - top;
		double centreX = west + dx / 2;
		LatLng target = new LatLng(Projection.lat(top + dy / 2), Projection.lng(centreX - Math.floor(centreX)));

		double tile = Projection.worldSize(0, density);
		double zoom = GoogleMap.MAX_ZOOM;
		if (dx > 0)
			zoom = Math.min(zoom, log2(Math.max(1, width - 2 * padding) / (tile * dx)));
		if (dy > 0)
			zoom = Math.min(zoom, log2(Math.max(1, height - 2 * padding) / (tile * dy)));
		return position(target, (float) zoom);
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
