/*
 * Starts MyFirebaseInstanceIDService whenever any broadcast reaches it, without checking the
 * intent's action; setClass makes the service intent explicit for this app.
 */
package kr.co.cyrivex.sigongin.worker.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent i = new Intent("kr.co.cyrivex.sigongin.worker.fcm.MyFirebaseInstanceIDService");
        i.setClass(context, MyFirebaseInstanceIDService.class);
        context.startService(i);
    }
}
