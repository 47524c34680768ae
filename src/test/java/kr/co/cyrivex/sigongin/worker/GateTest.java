/*
 * Tests GateActivity. Its two buttons open LoginActivity and SignupActivity and pass the baseurl
 * extra on. A view opens another app or its store page. Back must be pressed twice within a time
 * window to leave.
 */
package kr.co.cyrivex.sigongin.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.BackPressHelper;

@RunWith(RobolectricTestRunner.class)
public class GateTest {
    private GateActivity gate;

    @Before
    public void setUp() {
        // exitPending is a static that outlives each activity, so it is reset before every test.
        BackPressHelper.exitPending = false;
        gate = Robolectric.buildActivity(GateActivity.class, new Intent().putExtra("baseurl", "https://www.jobsite.example/worker/a.php")).setup().get();
    }

    @Test
    public void buttonsOpenLoginAndSignupWithBaseUrl() {
        gate.findViewById(R.id.login_ph_trigger).performClick();
        // getNextStartedActivity consumes the intent, so the next call sees only the signup one.
        Intent login = shadowOf(gate).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("https://www.jobsite.example/worker/a.php", login.getStringExtra("baseurl"));
        gate.findViewById(R.id.login_vd_trigger).performClick();
        Intent signup = shadowOf(gate).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("https://www.jobsite.example/worker/a.php", signup.getStringExtra("baseurl"));
    }

    @Test
    public void customerBannerOpensAppOrItsStorePage() {
        gate.findViewById(2131230867).performClick();
        // With the package not installed, the click opens its market details page instead.
        assertEquals("market://details?id=kr.co.cyrivex.sigongin.customer", shadowOf(gate).getNextStartedActivity().getDataString());

        PackageInfo customer = new PackageInfo();
        customer.packageName = "kr.co.cyrivex.sigongin.customer";
        shadowOf(gate.getPackageManager()).installPackage(customer);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = customer.packageName;
        launcher.activityInfo.name = "Start";
        // A main intent resolved for both the INFO and the LAUNCHER category makes the package
        // launchable however its launch intent is looked up.
        shadowOf(gate.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(customer.packageName), launcher);
        shadowOf(gate.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(customer.packageName), launcher);
        gate.findViewById(2131230867).performClick();
        // Now the click launches that package instead of the store.
        assertEquals(customer.packageName, shadowOf(gate).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        gate.onBackPressed();
        // Idling runs the posted work so the warning toast is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("종료하려면 Back키를 한번 더 눌러주세요.", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the pending press has expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        gate.onBackPressed();
        assertFalse("a press after the window only warns again", gate.isFinishing());
        // A press right after a warning leaves.
        gate.onBackPressed();
        assertTrue(gate.isFinishing());
    }
}
