// Stand-in for Google Play services maps (not served by any registry): an area on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

	private final List<LatLng> points;
	private final int strokeColor;
	private final int fillColor;

	/** Made by GoogleMap.addPolygon. */
	public Polygon(PolygonOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
		strokeColor = options.getStrokeColor();
		fillColor = options.getFillColor();
	}

	/** A copy of the outline's points. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}
}
