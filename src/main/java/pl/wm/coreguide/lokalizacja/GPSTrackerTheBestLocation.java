/*
 * Keeps an app-wide best location. While started, every fix from either provider is compared with
 * the static bestLocation by isBetterLocation, and only a winner replaces it. The static field
 * outlives the tracker, so getBestLocation keeps returning the last winner after stopUsingGPS.
 */
package pl.wm.coreguide.lokalizacja;

import android.content.Context;
import android.location.Location;

/**
 * Follows the GPS and network providers while started, as GPSTracker does, and keeps the best fix
 * seen so far in a static field, read through getBestLocation (distances in the object lists).
 */
public class GPSTrackerTheBestLocation extends GPSTracker {

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private static Location bestLocation;

	public GPSTrackerTheBestLocation(Context context) {
		// The null view and description are never touched, because onLocationChanged is
		// overridden.
		super(context, null, null);
	}

	/** The best fix so far, or null when there was none. */
	public static Location getBestLocation() {
		return bestLocation;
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
		// Example: a fix 3 minutes newer wins even with far worse accuracy, and one 3 minutes
		// older always loses.
		if (timeDelta > TWO_MINUTES)
			return true;
		if (timeDelta < -TWO_MINUTES)
			return false;

		// Accuracy is a radius in metres, so a smaller value is better. The float difference is
		// truncated, so 15.9 against 15.2 gives 0.
		int accuracyDelta = (int) (location.getAccuracy() - current.getAccuracy());
		boolean isNewer = timeDelta > 0;
		if (accuracyDelta < 0)
			return true;
		if (isNewer && accuracyDelta == 0)
			return true;
		boolean sameProvider = location.getProvider() == null ? current.getProvider() == null
				: location.getProvider().equals(current.getProvider());
		// Example: 30 s newer with accuracy 50 m against 20 m (delta 30) is accepted from the same
		// provider and rejected from another one.
		return isNewer && accuracyDelta <= 200 && sameProvider;
	}
}
