// Stand-in for Google Play services maps (not served by any registry): a camera move, worked out
// against the camera and map size at the moment GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	interface Move {
		/** width and height in pixels; density in pixels per dp. */
		CameraPosition apply(CameraPosition from, int width, int height, float density);
	}

	final Move move;

	CameraUpdate(Move move) {
		this.move = move;
	}
}
