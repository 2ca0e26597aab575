// Stand-in for Google Play services maps (not served by any registry): a latitude/longitude box.
// A box whose west edge lies east of its east edge crosses the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * Accepts a southwest corner north of northeast; the real constructor throws
	 * IllegalArgumentException.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude)
			return false;
		if (southwest.longitude <= northeast.longitude)
			return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
		return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
	}

	public LatLng getCenter() {
		double lat = (southwest.latitude + northeast.latitude) / 2;
		double east = northeast.longitude;
		if (east < southwest.longitude)
			east += 360;
		double lng = (southwest.longitude + east) / 2;
		return new LatLng(lat, lng >= 180 ? lng - 360 : lng);
	}

	/** Smallest box holding every included point; build() with no point throws IllegalStateException. */
	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			// Plain min and max never give a box across the 180th meridian, unlike the real
			// builder.
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
