// Stand-in for Google Play services maps (not served by any registry): named in a public method of
// android-maps-extensions' SupportMapFragment, so the class must exist for its methods to be
// listed by reflection (which the extensions do to find getMap). Nothing uses it.
package com.google.android.gms.maps;

/**
 * Empty here, while Play services' GoogleMapOptions has setters such as mapType and camera.
 */
public final class GoogleMapOptions {
}
