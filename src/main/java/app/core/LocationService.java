/*
 * getLocation uses this service only as a holder for the manager, last fix and coordinates, and as
 * an update listener. Every location callback is empty, and onBind returns null, so the service
 * cannot be bound.
 */
package app.core;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public final class LocationService extends Service implements LocationListener {

	public LocationManager locationManager;
	public Location lastLocation;
	public double latitude;
	public double longitude;

	@Override
	public final void onLocationChanged(final Location location) {
	}

	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(final String provider) {
	}

	@Override
	public final void onProviderDisabled(final String provider) {
	}

	@Override
	public final IBinder onBind(final Intent intent) {
		return null;
	}
}
