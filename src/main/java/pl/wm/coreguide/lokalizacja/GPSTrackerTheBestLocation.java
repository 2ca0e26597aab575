package pl.wm.coreguide.lokalizacja;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the GPS and network providers while started and keeps the best fix seen so far in a
 * static field, read through getBestLocation (distances in the object lists).
 */
public class GPSTrackerTheBestLocation implements LocationListener {

	private static final long MIN_TIME = 10000;
	private static final float MIN_DISTANCE = 10;
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private static Location bestLocation;

	private final Context context;
	private LocationManager locationManager;

	public GPSTrackerTheBestLocation(Context context) {
		this.context = context;
	}

	/** The best fix so far, or null when there was none. */
	public static Location getBestLocation() {
		return bestLocation;
	}

	public void startUsingGPS() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
					onLocationChanged(locationManager.getLastKnownLocation(provider));
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException e) {
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && isBetterLocation(location, bestLocation))
			bestLocation = location;
	}

	/**
	 * A fix is better when it is much newer, or not much older and at least as accurate (a newer,
	 * slightly less accurate fix from the same provider also wins).
	 */
	private static boolean isBetterLocation(Location location, Location current) {
		if (current == null)
			return true;

		long timeDelta = location.getTime() - current.getTime();
		if (timeDelta > TWO_MINUTES)
			return true;
		if (timeDelta < -TWO_MINUTES)
			return false;

		int accuracyDelta = (int) (location.getAccuracy() - current.getAccuracy());
		boolean isNewer = timeDelta > 0;
		if (accuracyDelta < 0)
			return true;
		if (isNewer && accuracyDelta == 0)
			return true;
		boolean sameProvider = location.getProvider() == null ? current.getProvider() == null
				: location.getProvider().equals(current.getProvider());
		return isNewer && accuracyDelta <= 200 && sameProvider;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
