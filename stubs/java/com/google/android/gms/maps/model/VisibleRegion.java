// Stand-in for Google Play services maps (not served by any registry): the part of the map on
// screen, as the box around it.
package com.google.android.gms.maps.model;

/**
 * The real class also holds four corner points.
 */
public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
