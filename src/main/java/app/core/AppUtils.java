/*
 * Static helpers for the app: reading the package version code, turning the last known network or
 * GPS fix into a "latitude:longitude" string, reading and storing the device's Android ID after
 * SDK-dependent permission checks, opening the companion customer app or its store page, building
 * a custom dialog from a layout, and checking year strings. getLocation and getDeviceId return an
 * empty string when permissions or services are missing. When the context is an Activity, they ask
 * for the missing permissions first.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.media.util.MediaUtils;
import kr.co.cyrivex.sigongin.worker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public abstract class AppUtils {

	public static String deviceId;
	public final static int sdkVersion = android.os.Build.VERSION.SDK_INT;
	public static boolean gpsChecked = false;
	/**
	 * Evaluated once, when the class loads, by appending a fixed subfolder to the external storage
	 * root.
	 */
	public final static String appStorageDir = Environment.getExternalStorageDirectory() + "/Application/Sigongin";
	/**
	 * The one listener of getLocation's update requests, so that each request replaces the one
	 * before instead of adding another.
	 */
	private final static LocationService locationListener = new LocationService();

	public static int getVersionCode(final Context context) {
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// From API 28 the long code is narrowed to int, which keeps only its low 32 bits;
			// older levels read the int field directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				return (int) packageInfo.getLongVersionCode();
			} else {
				return packageInfo.versionCode;
			}
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@SuppressLint("MissingPermission")
	public static String getLocation(final Context context) {
		String location = "";
		if (MediaUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && MediaUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Either provider is enough; only when both are disabled does the dialog appear and
			// the empty string return.
			final boolean available = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!available) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final String message = "앱을 사용하기 위해서는 위치 서비스가 필요합니다.\n위치 설정을 수정하실래요?";
				builder.setTitle("위치 서비스 비활성화");
				builder.setMessage(message);
				builder.setCancelable(true);
				builder.setPositiveButton("설정", new LocationSettingsListener(context));
				builder.setNegativeButton("취소", new CancelClickListener());
				final AlertDialog alert = builder.create();
				alert.show();
				return location;
			}
			// Created only as a field holder, never started as a service. The update listener's
			// callbacks are empty, so coordinates come only from the last known fix.
			final LocationService locationService = new LocationService();
			try {
				locationService.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				final boolean isGPS = locationService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				final boolean isNetwork = locationService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (isGPS || isNetwork) {
					final int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
					final int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
					if ((fineLocation == PackageManager.PERMISSION_GRANTED) && (coarseLocation == PackageManager.PERMISSION_GRANTED)) {
						if (isNetwork) {
							// Asks for updates every 60000 ms or 10 m, then reads the provider's
							// cached last fix, which is what the result uses.
							locationService.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
							if (locationService.locationManager != null) {
								locationService.lastLocation = locationService.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if (locationService.lastLocation != null) {
									locationService.latitude = locationService.lastLocation.getLatitude();
									locationService.longitude = locationService.lastLocation.getLongitude();
								}
							}
						}
						// GPS is consulted only when the network provider yielded no fix, so a
						// network fix takes priority when both are enabled.
						if (isGPS) {
							if (locationService.lastLocation == null) {
								locationService.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
								if (locationService.locationManager != null) {
									locationService.lastLocation = locationService.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
									if (locationService.lastLocation != null) {
										locationService.latitude = locationService.lastLocation.getLatitude();
										locationService.longitude = locationService.lastLocation.getLongitude();
									}
								}
							}
						}
					}
				}
			} catch (final Exception e) {
				// Any exception is only logged; the method still formats whatever coordinates it
				// has.
				Log.d("@@@", "" + e.toString());
			}
			if (locationService.lastLocation != null) {
				locationService.latitude = locationService.lastLocation.getLatitude();
			}
			// With no fix from either provider, both fields keep Java's default 0.0, so the result
			// is "0.0:0.0", not an empty string.
			final double latitude = locationService.latitude;
			if (locationService.lastLocation != null) {
				locationService.longitude = locationService.lastLocation.getLongitude();
			}
			final double longitude = locationService.longitude;
			location = latitude + ":" + longitude;
			MediaUtils.debugLog("LOCATION:" + latitude + ":" + longitude);
		} else {
			if (context instanceof Activity) {
				MediaUtils.requestPermissionsIfNeeded(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
			}
		}
		return location;
	}

	/**
	 * Returns the ANDROID_ID and saves it to private preferences once the permissions for this SDK
	 * level are granted. Otherwise it requests them when possible and returns "", so callers must
	 * retry after the grant.
	 */
	public static String getDeviceId(final Context context) {
		if (!isEmptyString(deviceId)) {
			return deviceId;
		}
		// API 33 and up need only READ_PHONE_NUMBERS; API 30 to 32 also need
		// READ_EXTERNAL_STORAGE; below 30, READ_PHONE_STATE plus read and write storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!MediaUtils.hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS)) {
				if (context instanceof Activity) {
					MediaUtils.requestPermissionsIfNeeded(context, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 133);
				}
				return "";
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			if (!(MediaUtils.hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS) && MediaUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))) {
				if (context instanceof Activity) {
					MediaUtils.requestPermissionsIfNeeded(context, new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}
				return "";
			}
		} else if (!(MediaUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE) && MediaUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) && MediaUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
			if (context instanceof Activity) {
				MediaUtils.requestPermissionsIfNeeded(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
			return "";
		}
		final String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		MediaUtils.debugLog("device:" + device);
		final SharedPreferences.Editor editor = context.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).edit();
		editor.putString("PREFERENCE_SIGONGIN(WORKER)_UNIQ_NO", device);
		editor.commit();
		return device;
	}

	/**
	 * Treats null and "" alike; whitespace-only strings count as non-empty.
	 */
	public static Boolean isEmptyString(final String str) {
		return (str == null || "".equals(str)) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Launches the companion customer app if it is installed, otherwise opens its details page in
	 * the store app.
	 */
	public static void openCustomerApp(final Context context) {
		final PackageManager packageManager = context.getPackageManager();
		try {
			// Serves as an installed check: it throws NameNotFoundException when the package is
			// absent, which routes to the store branch.
			packageManager.getApplicationInfo("kr.co.cyrivex.sigongin.customer", PackageManager.GET_META_DATA);
			final Intent appIntent = packageManager.getLaunchIntentForPackage("kr.co.cyrivex.sigongin.customer");
			context.startActivity(appIntent);
		} catch (final PackageManager.NameNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.cyrivex.sigongin.customer")));
		}
	}

	/**
	 * Builds, but does not show, a non-cancelable dialog from the custom_dialog layout. The
	 * context must be an Activity, because its inflater is used.
	 */
	public static AlertDialog createAlertDialog(final Context context, final String msg, final String btnOk, final String btnCancel, final View.OnClickListener listenerOk, final View.OnClickListener listenerCancel) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title is fixed empty, so the styled-title block below never runs and the message
		// always gets top padding instead.
		final String title = "";
		Button btnDialogOk;
		Button btnDialogCancel;
		if (!isEmptyString(title)) {
			final SpannableString ss = new SpannableString(title);
			ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorBlack)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new RelativeSizeSpan(0.9f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setTitle(ss);
		}
		final View customView = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_dialog, null);
		builder.setView(customView);
		final TextView textTitle = customView.findViewById(R.id.custom_alertTitle);
		final TextView textMsg = customView.findViewById(R.id.custom_tv_msg);
		final View view = customView.findViewById(R.id.custom_line);
		btnDialogOk = customView.findViewById(R.id.custom_btn_dialog_ok);
		btnDialogCancel = customView.findViewById(R.id.custom_btn_dialog_cancel);
		// Empty or null labels fall back to the default Korean OK and Cancel words.
		if (!isEmptyString(btnOk)) {
			btnDialogOk.setText(btnOk);
		} else {
			btnDialogOk.setText("확인");
		}
		if (!isEmptyString(btnCancel)) {
			btnDialogCancel.setText(btnCancel);
		} else {
			btnDialogCancel.setText("취소");
		}
		final int paddingDp = (int) context.getResources().getDimension(R.dimen.space_20);
		if (isEmptyString(title)) {
			textMsg.setPadding(0, paddingDp, 0, 0);
		}
		textMsg.setText(msg);
		textMsg.setVisibility(View.VISIBLE);
		final AlertDialog alertDialog = builder.create();
		// The listeners sit on the layout's own buttons, not on the builder, so a tap does not
		// dismiss the dialog; each listener must do that.
		alertDialog.setCancelable(false);
		btnDialogOk.setOnClickListener(listenerOk);
		// A null cancel listener hides both the cancel button and the divider line, leaving a
		// single-button dialog.
		if (listenerCancel != null) {
			btnDialogCancel.setOnClickListener(listenerCancel);
		} else {
			btnDialogCancel.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		return alertDialog;
	}

	/**
	 * Appends "0101" and parses the result strictly as yyyyMMdd, so it suits a four-digit year;
	 * "abcd" becomes "abcd0101" and fails. A null input throws from concat.
	 */
	public static boolean isValidDate(final String dateString) {
		try {
			@SuppressLint("SimpleDateFormat") final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			formatter.setLenient(false);
			final String yearDateString = dateString.concat("0101");
			formatter.parse(yearDateString);
			return true;
		} catch (final ParseException e) {
			return false;
		}
	}
}
