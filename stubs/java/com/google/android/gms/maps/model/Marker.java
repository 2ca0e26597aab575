// Stand-in for Google Play services maps (not served by any registry): a marker on a GoogleMap.
// Equal only to itself, so it can key a HashMap. At most one marker of a map shows its info window.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Marker {

	private final List<Marker> owner;
	private final Runnable onChange;
	private LatLng position;
	private final String title;
	private final String snippet;
	private boolean visible;
	private boolean infoWindowShown;

	/**
	 * Made by GoogleMap.addMarker: owner is the map's marker list, onChange redraws the map.
	 */
	public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
		this.owner = owner;
		this.onChange = onChange;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		visible = options.isVisible();
	}

	public LatLng getPosition() { return position; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public boolean isVisible() { return visible; }
	public boolean isInfoWindowShown() { return infoWindowShown; }

	public void setPosition(LatLng position) {
		this.position = position;
		onChange.run();
	}

	/** The stand-in draws every marker as the same dot. */
	public void setIcon(BitmapDescriptor icon) {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible)
			infoWindowShown = false;
		onChange.run();
	}

	public void showInfoWindow() {
		for (Marker m : new ArrayList<Marker>(owner))
			m.infoWindowShown = false;
		infoWindowShown = visible;
		onChange.run();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		onChange.run();
	}

	public void remove() {
		owner.remove(this);
		infoWindowShown = false;
		onChange.run();
	}
}
