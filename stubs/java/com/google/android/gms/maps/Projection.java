// Stand-in for Google Play services maps (not served by any registry): turns map points into
// screen pixels for one camera and map size, on the Web Mercator plane. At zoom z the whole world
// is 256 * 2^z dp wide; x and y below are positions on it from 0 to 1 (west to east, north to south).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private static final double MAX_LATITUDE = 85.0511287798;

	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double world;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.world = worldSize(camera.zoom, density);
	}

	/**
	 * Ignores tilt and bearing, which this CameraPosition lacks; the real Projection accounts for
	 * both.
	 */
	public Point toScreenLocation(LatLng point) {
		double dx = x(point.longitude) - x(camera.target.longitude);
		dx -= Math.rint(dx); // the nearer copy of the world
		double dy = y(point.latitude) - y(camera.target.latitude);
		return new Point((int) Math.round(width / 2.0 + dx * world), (int) Math.round(height / 2.0 + dy * world));
	}

	public VisibleRegion getVisibleRegion() {
		double cx = x(camera.target.longitude);
		double cy = y(camera.target.latitude);
		double halfWidth = width / 2.0 / world;
		double halfHeight = height / 2.0 / world;
		double west = -180;
		double east = 180;
		if (halfWidth < .5) {
			west = lng(wrap(cx - halfWidth));
			east = lng(wrap(cx + halfWidth));
		}
		return new VisibleRegion(new LatLngBounds(new LatLng(lat(cy + halfHeight), west), new LatLng(lat(cy - halfHeight), east)));
	}

	static double worldSize(float zoom, float density) {
		return 256 * density * Math.pow(2, zoom);
	}

	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double lng(double x) {
		return x * 360 - 180;
	}

	static double lat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	private static double wrap(double x) {
		return x - Math.floor(x);
	}
}
