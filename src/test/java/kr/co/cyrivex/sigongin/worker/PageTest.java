/*
 * Exercises PageActivity under Robolectric by building it from an Intent with url, title,
 * left_type and view_type extras. The tests then inspect its webView, statusText, loginPanel and
 * swipeRefresh fields and call its back-key, JavaScript-alert, permission and chooser callbacks
 * directly. Every page comes from the page helper, so each activity is fully created, resumed and
 * laid out before anything is asserted. Two static values, MyApplication.pendingRequests and
 * AppUtils.gpsChecked, are reset before each test so state from an earlier test cannot leak in.
 */
package kr.co.cyrivex.sigongin.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    @Before
    public void setUp() {
        // Each built page adds one entry to this static collection (two pages give a size of 2
        // below). Without clearing it, counts would include pages left over from earlier tests.
        MyApplication.pendingRequests.clear();
        // Static flag that would otherwise carry over from whichever test ran before.
        AppUtils.gpsChecked = false;
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so views have real
     * sizes. Per the first test, left_type "1" shows loginPanel and view_type "1" turns on zoom,
     * while "0" does neither.
     */
    private static ActivityController<PageActivity> page(String url, String leftType, String viewType) {
        return Robolectric.buildActivity(PageActivity.class, new Intent().putExtra("url", url).putExtra("title", "제목")
                .putExtra("left_type", leftType).putExtra("view_type", viewType)).setup();
    }

    @Test
    public void opensItsPageWithHeaderCloseAndRefresh() {
        PageActivity page = page("https://www.jobsite.example/worker/p.php", "1", "1").get();
        assertEquals("https://www.jobsite.example/worker/p.php", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("제목", page.statusText.getText().toString());
        assertEquals(View.VISIBLE, page.loginPanel.getVisibility());
        // A height above zero shows the refresh layout was measured, which needs the visible step
        // in setup().
        assertTrue(page.swipeRefresh.getHeight() > 0);
        int[] close = new int[2], title = new int[2];
        page.loginPanel.getLocationInWindow(close);
        page.statusText.getLocationInWindow(title);
        // The title must start at or beyond the close panel's right edge. For example, a panel at
        // x 0 with width 48 requires the title at x 48 or more, so the two cannot overlap.
        assertTrue(page.loginPanel.getWidth() > 0 && title[0] >= close[0] + page.loginPanel.getWidth());
        assertTrue(page.webView.getSettings().supportZoom());
        PageActivity plain = page("https://www.jobsite.example/worker/q.php", "0", "0").get();
        assertEquals(View.GONE, plain.loginPanel.getVisibility());
        assertFalse(plain.webView.getSettings().supportZoom());

        // The refresh listener has no public getter, so it is read by reflection from the
        // mListener field. Calling it directly must reload the WebView exactly once.
        org.robolectric.util.ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(page.swipeRefresh, "mListener").onRefresh();
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        // The left panel's button closes the page.
        page.findViewById(R.id.btLeftPanel).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyWalksHistoryExceptOnStep01() {
        PageActivity page = page("https://www.jobsite.example/worker/p.php", "1", "0").get();
        // With history available, the back key goes back in the WebView instead of finishing.
        shadowOf(page.webView).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        // On a step01.php page the back key is still consumed and returns true, but the goBack
        // count stays at 1. History is not walked there even though canGoBack is still true.
        page.webView.loadUrl("https://www.worker-app.example/worker/step01.php");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Other keys also return true on this page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
    }

    @Test
    public void closeFromJavaScriptClosesTheTopPage() {
        // Each of these two pages adds its own entry to pendingRequests.
        ActivityController<PageActivity> first = page("https://www.jobsite.example/worker/1.php", "1", "0");
        ActivityController<PageActivity> second = page("https://www.jobsite.example/worker/2.php", "1", "0");
        assertEquals(2, MyApplication.pendingRequests.size());
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // An alert whose message is "close:", raised from the first page, confirms the JsResult
        // and finishes the topmost page, which is the second one, not the page that raised it.
        assertTrue(shadowOf(first.get().webView).getWebChromeClient().onJsAlert(first.get().webView, "", "close:", result));
        assertTrue(confirmed[0]);
        assertTrue(second.get().isFinishing());
        assertFalse(first.get().isFinishing());
        // Destroying the second page removes its entry and leaves the first on top, so the same
        // alert now finishes the first page.
        second.destroy();
        assertEquals(1, MyApplication.pendingRequests.size());
        shadowOf(first.get().webView).getWebChromeClient().onJsAlert(first.get().webView, "", "close:", result);
        assertTrue(first.get().isFinishing());
    }

    /**
     * Text of the message view in the most recently shown dialog.
     */
    private static String notice() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_tv_msg)).getText().toString();
    }

    @Test
    public void permissionAnswers() {
        PageActivity page = page("https://www.jobsite.example/worker/p.php", "1", "0").get();
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // A denial for request code 6 shows the msg_pms_request notice.
        page.onRequestPermissionsResult(6, new String[] {"a"}, new int[] {denied});
        assertEquals(page.getString(R.string.msg_pms_request), notice());
        // A second denial while that notice is still open adds no new dialog.
        page.onRequestPermissionsResult(133, new String[] {"a"}, new int[] {denied});
        assertEquals("one notice at a time", 1, ShadowDialog.getShownDialogs().size());
        // The notice is dismissed so that the next checks see fresh dialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_btn_dialog_ok).performClick();

        // Starting from an empty deviceId, a grant for code 133 with READ_PHONE_NUMBERS held fills
        // deviceId from the ANDROID_ID secure setting.
        AppUtils.deviceId = "";
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        page.onRequestPermissionsResult(133, new String[] {"a"}, new int[] {granted});
        assertEquals(android.provider.Settings.Secure.getString(page.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID), AppUtils.deviceId);

        // For code 1, a mixed answer (storage granted, camera denied) still gives the success
        // notice. Camera denied on its own gives the request notice.
        page.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new int[] {granted, denied});
        assertEquals(page.getString(R.string.msg_pms_success), notice());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_btn_dialog_ok).performClick();
        page.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {denied});
        assertEquals(page.getString(R.string.msg_pms_request), notice());
        // The total of three is the code 6 notice, the success notice and the last request notice.
        // This shows that the denied and the granted code 133 answers opened no dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void chooserResultsReachThePage() throws Exception {
        PageActivity page = page("https://www.jobsite.example/worker/p.php", "1", "0").get();
        // Reuses MainTest's chooser-result checks against this page's WebView and chrome client.
        MainTest.chooserResults(page, page.webView, page.getChromeClient(), false);
    }
}
