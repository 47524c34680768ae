/*
 * Checks which screen the splash opens after its permission notice is accepted, depending on the
 * saved USER_IDX and on the server's reply. The StandIn rule gives each test a fresh
 * WorkerApiServer with the app pointed at it. start() builds the splash, checks the notice text,
 * presses OK, waits until an activity has been started and returns that intent. The same helper
 * also checks how OK assigns a temporary device id.
 */
package kr.co.cyrivex.sigongin.worker;

import static kr.co.cyrivex.sigongin.worker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Starts a new server before each test and stops it afterwards.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** Starts the launcher, presses the notice's OK and gives the screen it opens. */
    private Intent start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(splash.getString(R.string.permission_request_message),
                ((TextView) notice.findViewById(R.id.custom_tv_msg)).getText().toString());
        notice.findViewById(R.id.custom_btn_dialog_ok).performClick();
        // The next screen depends on the server's reply, which arrives off the main thread, so the
        // main looper is polled until a start is queued.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void knownWorkerOpensMainAndKeepsAdminNumber() throws Exception {
        // Registers a worker on the server and saves its uno as USER_IDX. The saved ADMIN_TEL must
        // match the number TestSupport.server gives the server.
        savePref("USER_IDX", register(standIn.api, "kim", "01011112222", "1980"));
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("01099998888", pref("ADMIN_TEL"));
    }

    @Test
    public void noSavedOrUnknownWorkerOpensGate() throws Exception {
        // An empty id and an id the server does not know ("404") both lead to GateActivity.
        savePref("USER_IDX", "");
        assertEquals(GateActivity.class.getName(), start().getComponent().getClassName());
        savePref("USER_IDX", "404");
        assertEquals(GateActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void serverDownOpensMain() throws Exception {
        savePref("USER_IDX", "1");
        // With the server stopped, a saved id opens MainActivity rather than the gate.
        standIn.api.stop();
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void okGivesTemporaryIdOnlyWhenNone() throws Exception {
        // OK turns an empty deviceId into TEMP plus five letters or digits, and leaves a non-empty
        // one unchanged.
        AppUtils.deviceId = "";
        savePref("USER_IDX", "");
        start();
        assertTrue(AppUtils.deviceId, AppUtils.deviceId.matches("TEMP[0-9a-zA-Z]{5}"));
        AppUtils.deviceId = "KEPT";
        start();
        assertEquals("KEPT", AppUtils.deviceId);
    }
}
