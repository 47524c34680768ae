/*
 * Drives the FCM messaging service and the boot receiver directly and checks what reaches the
 * system. deliver builds the service, hands it a RemoteMessage made from a Bundle, and returns the
 * newest notification held by the shadow NotificationManager. lastBadge reads the latest broadcast
 * sent by the application and requires it to be a badge-count update. Bundle keys with the
 * gcm.notification. prefix give the notification's title and body, while plain keys arrive as
 * message data.
 */
package kr.co.cyrivex.sigongin.worker;

import static kr.co.cyrivex.sigongin.worker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kr.co.cyrivex.sigongin.worker.fcm.MyFirebaseInstanceIDService;
import kr.co.cyrivex.sigongin.worker.fcm.OnBootBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A new service is built on every call, but notifications pile up in the shadow manager within
     * a test, so the last one in the list belongs to this delivery.
     */
    private static Notification deliver(Bundle message) {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onMessageReceived(new RemoteMessage(message));
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    /**
     * Returns -1 when the broadcast carries no badge_count extra.
     */
    private static int lastBadge() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        return badge.getIntExtra("badge_count", -1);
    }

    @Test
    public void messagePostsNotificationOpeningMainAndSetsBadge() {
        Bundle notice = new Bundle();
        notice.putString("gcm.notification.title", "새 공지");
        notice.putString("gcm.notification.body", "내용");
        notice.putString("url", "https://www.jobsite.example/worker/n.php");
        notice.putString("url_title", "공지");
        notice.putString("noti_cnt", "7");
        // A notification payload keeps its title and body, carries url and url_title into an
        // intent that opens MainActivity, and turns noti_cnt "7" into a badge of 7.
        Notification shown = deliver(notice);
        assertEquals("sigongin-worker", shown.getChannelId());
        assertEquals("새 공지", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내용", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.jobsite.example/worker/n.php", open.getStringExtra("url"));
        assertEquals("공지", open.getStringExtra("url_title"));
        assertEquals(7, lastBadge());

        // For a data-only message, the title falls back to the app's fixed title, the text comes
        // from "message" and the intent is tagged from=notification. A noti_cnt that is not a
        // number ("many") gives a badge of 0.
        Bundle data = new Bundle();
        data.putString("message", "데이터");
        data.putString("noti_cnt", "many");
        shown = deliver(data);
        assertEquals("시공인", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("데이터", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("notification", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("from"));
        assertEquals(0, lastBadge());
    }

    @Test
    public void newTokenIsSavedAsRegistrationId() {
        // The token is stored under the prefixed registration_id preference key that
        // TestSupport.pref reads.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", pref("registration_id"));
    }

    @Test
    public void bootStartsMessagingService() {
        // On boot completed, the receiver starts the messaging service.
        new OnBootBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(new ComponentName(app(), MyFirebaseInstanceIDService.class), shadowOf(app()).getNextStartedService().getComponent());
    }
}
