/*
 * Clears BackPressHelper's pending-exit flag when delayed message 1 arrives, which closes the exit
 * window.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

public final class ExitHandler extends Handler {

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
			case 1:
				BackPressHelper.exitPending = false;
				break;
		}
	}
}
