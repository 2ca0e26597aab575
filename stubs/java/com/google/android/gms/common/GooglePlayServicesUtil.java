// Stand-in for Google Play services (not served by any registry): the stand-in maps are there unless a
// test sets another answer, e.g. an update required, as a device can give.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Returned whatever the context is; Play services checks the device instead.
	 */
	public static int status = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return status;
	}
}
