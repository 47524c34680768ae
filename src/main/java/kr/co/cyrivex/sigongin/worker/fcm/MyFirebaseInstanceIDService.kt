/*
 * Turns each incoming push message into one system notification that opens MainActivity, and
 * stores refreshed push tokens in shared preferences. onMessageReceived takes the title, body,
 * link and badge count from the notification payload when there is one, and otherwise from the
 * data map. It then sets the launcher badge, builds a PendingIntent carrying the link extras,
 * registers a notification channel on Android O and later, and posts the notification under a
 * fixed id. onNewToken runs independently and writes only non-empty tokens.
 */
package kr.co.cyrivex.sigongin.worker.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.core.AppUtils
import app.media.util.MediaUtils
import app.platform.PlatformHelper
import java.util.regex.Pattern
import kr.co.cyrivex.sigongin.worker.MainActivity
import kr.co.cyrivex.sigongin.worker.R

class MyFirebaseInstanceIDService : FirebaseMessagingService() {
    private val handler = Handler()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var title: String? = ""
        var message: String? = ""
        var extraAction: String? = ""
        var extraTitle: String? = ""
        var noti_cnt: String? = ""

        // With a notification payload, the title and body come from it, and in the else branch the
        // link and count come from data. A data-only message takes every field from the data map,
        // so a missing key leaves null.
        val nd = remoteMessage.notification
        if (nd != null) {
            if (AppUtils.isEmptyString(remoteMessage.data.toString())) {
                title = nd.title
                message = nd.body
            } else {
                title = nd.title
                message = nd.body
                extraAction = remoteMessage.data["url"]
                extraTitle = remoteMessage.data["url_title"]
                noti_cnt = remoteMessage.data["noti_cnt"]
            }
        } else {
            title = remoteMessage.data["title"]
            message = remoteMessage.data["message"]
            extraAction = remoteMessage.data["url"]
            extraTitle = remoteMessage.data["url_title"]
            noti_cnt = remoteMessage.data["noti_cnt"]
        }


        // A null or empty title is replaced with the fixed app title.
        if (AppUtils.isEmptyString(title)) title = "시공인"

        var count = 0

        // Only all-digit strings are parsed: "5" gives 5, while "-1", "5a" or a missing value keep
        // 0. A digit string beyond Int range makes parseInt throw NumberFormatException.
        if (!AppUtils.isEmptyString(noti_cnt) && Pattern.matches("^[0-9]+$", noti_cnt)) {
            count = Integer.parseInt(noti_cnt)
        }

        // The badge is updated on every message, including to 0.
        MediaUtils.updateBadgeCount(applicationContext, count)

        val notificationIntent = Intent(this, MainActivity::class.java)
        // Activities above an existing MainActivity in the task are cleared. The "from" extra
        // marks the launch as coming from a notification.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntent.putExtra("from", "notification")

        // Link extras are added only when a url is present. url_title rides along even if it is
        // null.
        if (!AppUtils.isEmptyString(extraAction)) {
            notificationIntent.putExtra("url", extraAction)
            notificationIntent.putExtra("url_title", extraTitle)
        }

        val sdkVersion = Build.VERSION.SDK_INT

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, whose extras are overwritten by the latest message. FLAG_IMMUTABLE keeps
        // the receiving app from altering the intent.
        val intent = PendingIntent.getActivity(this, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O, so older versions skip this block.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            // 오레오 이상 채널 설정
            val channel = PlatformHelper.createNotificationChannel()
            PlatformHelper.clearDescription(channel)
            PlatformHelper.enableLights(channel)
            PlatformHelper.setRedLight(channel)
            // Vibrates at once for 1000 ms, pauses 500 ms, then vibrates 1000 ms more.
            channel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            PlatformHelper.enableVibration(channel)

            // Register the channel with the system
            mNotificationManager.createNotificationChannel(channel)
        }

        // Setting Notification properties
        val mBuilder = NotificationCompat.Builder(this, "sigongin-worker")
        mBuilder.setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_noti_20180320)
            .setTicker("sigongin")
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(intent)
            .setContentInfo("")

        // Because the id is fixed, each new message replaces the previous notification instead of
        // adding another.
        mNotificationManager.notify(2002, mBuilder.build())
    }

    override fun onNewToken(token: String) {
        MediaUtils.debugLog("Refreshed token: $token")

        // The token is stored in the app's private preferences. commit writes synchronously before
        // returning.
        if (!AppUtils.isEmptyString(token)) {
            val prefs = applicationContext.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).edit()
            prefs.putString("PREFERENCE_SIGONGIN(WORKER)_registration_id", token)
            prefs.commit()
        }
    }
}
