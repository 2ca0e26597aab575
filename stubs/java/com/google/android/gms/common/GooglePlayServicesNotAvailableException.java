// Stand-in for Google Play services (not served by any registry): thrown when the services are
// missing, which never happens with the stand-in.
package com.google.android.gms.common;

/**
 * Carries no errorCode field, unlike Play services' exception.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
