/*
 * Runs no assertions; it launches SplashActivity with a launcher intent against a local
 * WorkerApiServer and prints the visible text of each screen. It prints the permission dialog,
 * presses its OK button, then builds whichever activity the splash started and prints that. The
 * API address system property must be set before the splash is built, so the app talks to this
 * server.
 */
package kr.co.cyrivex.sigongin.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.WorkerApiServer;

/**
 * Starts the app as Android would (the manifest's launcher, through MyApplication) against the
 * server stand-in, and prints what each screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WorkerApiServer server = new WorkerApiServer("01012345678");
        // Must come before the splash is built so the app reads this address.
        System.setProperty("sigongin.api.url", server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("== " + splash.getClass().getSimpleName() + " (permission notice)");
        Dialog notice = ShadowDialog.getLatestDialog();
        print(notice.getWindow().getDecorView(), "  ");
        notice.findViewById(R.id.custom_btn_dialog_ok).performClick();
        // Runs the main-looper work queued by the OK click so the splash can start its next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started activity's class is loaded from the intent's component name and built with
        // that same intent, so its extras reach it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /**
     * Walks the view tree depth first. It skips invisible views together with their children,
     * prints only non-empty text and puts button labels in brackets. Indentation does not grow
     * with depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
