/*
 * Shows a live distance to one object. startUsingGPS registers this listener with each enabled
 * provider and passes the freshest last known fix straight to onLocationChanged. onLocationChanged
 * formats the distance through OpisObiektu into the TextView. stopUsingGPS must be called to
 * unregister, and subclasses override onLocationChanged to use each fix differently.
 */
package pl.wm.coreguide.lokalizacja;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import pl.wm.coreguide.main.OpisObiektu;

/**
 * Listens to the GPS and network providers while started and writes the distance from each fix
 * to the described object into the given TextView.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Updates come at most every 10 s and only after about 10 m of movement.
	 */
	private static final long MIN_TIME = 10000;
	private static final float MIN_DISTANCE = 10;

	private final Context context;
	private final TextView view;
	private final OpisObiektu opis;
	private LocationManager locationManager;

	public GPSTracker(Context context, TextView view, OpisObiektu opis) {
		this.context = context;
		this.view = view;
		this.opis = opis;
	}

	/**
	 * Shows the newest last known fix at once, then follows updates. A provider that is off or
	 * not permitted is skipped.
	 */
	public void startUsingGPS() {
		// Kept in the field so stopUsingGPS can remove this same listener.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// A missing location permission throws SecurityException and an unknown provider
			// IllegalArgumentException; either one skips only that provider.
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
					Location loc = locationManager.getLastKnownLocation(provider);
					// Example: a GPS fix from 5 minutes ago and a network fix from 1 minute ago;
					// the network one wins by its timestamp.
					if (loc != null && (last == null || loc.getTime() > last.getTime()))
						last = loc;
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		// With no last known fix from either provider, nothing is shown until the first update
		// arrives.
		if (last != null)
			onLocationChanged(last);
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
		// view is not checked, so a null view only works in a subclass that overrides this method.
		if (location != null)
			view.setText(opis.getDistanceTo2(location));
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
