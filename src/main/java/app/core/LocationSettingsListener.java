/*
 * A dialog button handler that opens the system location-source settings through
 * startActivityForResult with request code 3001, so the result comes back to that Activity; the
 * context must be an Activity.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {

	public final Context context;

	public LocationSettingsListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int what) {
		final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		final Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 3001);
	}
}
