/*
 * Thin static wrappers over calls that exist only on newer API levels: notification channel setup,
 * job work items and enqueueing, a JobServiceEngine's binder, and uniform TextView autosizing.
 * None of them checks the SDK level, so callers must guard each call themselves.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.TypedValue;
import android.widget.TextView;

import android.app.job.JobServiceEngine;

public abstract class PlatformHelper {

	public static void enableVibration(NotificationChannel channel) {
		channel.enableVibration(true);
	}

	public static NotificationChannel createNotificationChannel() {
		// High importance lets this channel's notifications make sound and appear briefly over the
		// screen.
		return new NotificationChannel("sigongin-worker", "SigonginWorker Notifications", NotificationManager.IMPORTANCE_HIGH);
	}

	public static JobWorkItem createJobWorkItem(Intent intent) {
		return new JobWorkItem(intent);
	}

	public static IBinder getEngineBinder(JobServiceEngine jobEngineImpl) {
		return jobEngineImpl.getBinder();
	}

	public static void clearDescription(NotificationChannel channel) {
		channel.setDescription("");
	}

	public static void enqueueWork(JobScheduler jobScheduler, JobInfo jobInfo, JobWorkItem workItem) {
		jobScheduler.enqueue(jobInfo, workItem);
	}

	public static void setAutoSizeUniform(TextView textview, int min, int max, int step) {
		// Sizes are read in pixels, not sp or dp, so callers pass pixel values.
		textview.setAutoSizeTextTypeUniformWithConfiguration(min, max, step, TypedValue.COMPLEX_UNIT_PX);
	}

	public static void setAutoSizePresets(TextView textview, int[] sizes) {
		textview.setAutoSizeTextTypeUniformWithPresetSizes(sizes, TypedValue.COMPLEX_UNIT_PX);
	}

	public static void enableLights(NotificationChannel channel) {
		channel.enableLights(true);
	}

	public static void setRedLight(NotificationChannel channel) {
		channel.setLightColor(Color.RED);
	}
}
