/*
 * Implements double-back-to-exit. The first press arms a flag, records the time, shows a toast and
 * schedules ExitHandler to clear the flag after 2000 ms. A second press within that window
 * finishes the activity and kills the process.
 */
package app.core;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public abstract class BackPressHelper {

	public static boolean exitPending = false;
	public static long firstPressTime = 0L;
	public static final ExitHandler handler = new ExitHandler();

	public static void handleBackPress(final AppCompatActivity activity) {
		if (!exitPending) {
			exitPending = true;
			firstPressTime = Calendar.getInstance().getTimeInMillis();
			CustomToast.show("종료하려면 Back키를 한번 더 눌러주세요.");
			handler.sendEmptyMessageDelayed(1, 2000);
		} else {
			exitPending = false;
			final long secondPressTime = Calendar.getInstance().getTimeInMillis();
			if (secondPressTime <= firstPressTime + 2000) {
				activity.moveTaskToBack(true);
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
}
