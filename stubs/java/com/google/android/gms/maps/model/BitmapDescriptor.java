// Stand-in for Google Play services maps (not served by any registry): a marker image, kept as the
// bitmap or drawable id it was made from. The stand-in map draws plain shapes, so nothing reads it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
