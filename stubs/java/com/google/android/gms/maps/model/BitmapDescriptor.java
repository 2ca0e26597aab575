// Stand-in for Google Play services maps (not served by any registry): a marker image. The stand-in
// map draws every marker as a plain dot, so the image it was made from is not kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
