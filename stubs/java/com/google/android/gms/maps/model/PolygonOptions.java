// Stand-in for Google Play services maps (not served by any registry): outline and colours of a new
// area, a black outline with no fill unless set. The stand-in draws outlines 2 dp wide, so the
// width is not kept.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private int strokeColor = Color.BLACK;
	private int fillColor = Color.TRANSPARENT;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points)
			this.points.add(p);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		return this;
	}

	public List<LatLng> getPoints() { return points; }
	public int getStrokeColor() { return strokeColor; }
	public int getFillColor() { return fillColor; }
}
