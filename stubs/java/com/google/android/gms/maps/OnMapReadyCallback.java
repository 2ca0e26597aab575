// Stand-in for Google Play services maps (not served by any registry): told when a map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
