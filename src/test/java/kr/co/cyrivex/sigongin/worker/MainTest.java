/*
 * Robolectric tests for MainActivity, covering which page its WebView loads, the tabs and panels,
 * push-token registration with the notice title, back handling, permission notices and the page's
 * file chooser. Each test first clears the static back-press and GPS flags, because they outlive
 * activity instances within one process. openChooser and chooserResults are static and take the
 * screen, WebView and chrome client as arguments, with main choosing whether the grant goes to
 * MainActivity or PageActivity. Images used in the chooser flow come from TestSupport's
 * pickedImage and photo helpers.
 */
package kr.co.cyrivex.sigongin.worker;

import static kr.co.cyrivex.sigongin.worker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.core.AppUtils;
import app.core.BackPressHelper;
import app.media.util.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void setUp() {
        // Both flags are static, so a pending back-exit or a finished GPS check from an earlier
        // test would otherwise leak in.
        BackPressHelper.exitPending = false;
        AppUtils.gpsChecked = false;
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String loaded(MainActivity main) {
        // The shadow records the last URL passed to loadUrl, which is how these tests observe
        // navigation.
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    @Test
    public void startsOnMainPageWithTabsAndPanels() {
        MainActivity main = open(new Intent());
        assertEquals(View.VISIBLE, main.mainPanel.getVisibility());
        assertEquals(View.VISIBLE, main.logoImage.getVisibility());
        assertEquals(View.VISIBLE, main.infoPanel.getVisibility());
        // With no extras the main page of the default host is loaded.
        assertEquals("https://www.jobsite.example/worker/main.php", loaded(main));
        assertTrue(main.swipeRefresh.getHeight() > 0);

        // The arrays are parallel: tab i, the page it loads and the text of its second child.
        int[] tabs = {R.id.home_tab, R.id.today_work_tab, R.id.my_work_tab, R.id.my_job_tab};
        String[] pages = {"today_work", "my_work", "my_job", "my_info"};
        String[] labels = {"오늘의 일", "내 작업", "내 일자리", "내 정보"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) ((android.view.ViewGroup) main.findViewById(tabs[i])).getChildAt(1)).getText().toString());
            main.findViewById(tabs[i]).performClick();
            // Each click loads that tab's page and colors its label with colorLogo, while the home
            // label keeps colorLogo only for the first tab.
            assertEquals("https://www.worker-portal.example/worker/" + pages[i] + ".php", loaded(main));
            assertEquals(main.getColor(R.color.colorLogo), ((TextView) ((android.view.ViewGroup) main.findViewById(tabs[i])).getChildAt(1)).getCurrentTextColor());
            assertEquals(main.getColor(i == 0 ? R.color.colorLogo : R.color.colorGray2), main.homeLabel.getCurrentTextColor());
        }
        // Tapping the main panel, and tapping the bottom bar after the WebView has moved
        // elsewhere, both return to the main page.
        main.mainPanel.performClick();
        assertEquals("https://www.worker-portal.example/worker/main.php", loaded(main));
        main.webView.loadUrl("about:blank");
        main.bottomBar.performClick();
        assertEquals("https://www.worker-portal.example/worker/main.php", loaded(main));

        // The info panel starts PageActivity with the notice page and its title instead of
        // navigating the WebView.
        main.infoPanel.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.worker-portal.example/worker/inform.php", page.getStringExtra("url"));
        assertEquals("알림", page.getStringExtra("title"));

        // The refresh listener is private, so it is read by reflection; one call must reload the
        // WebView once and stop the spinner.
        int reloads = shadowOf(main.webView).getReloadInvocations();
        main.swipeRefresh.setRefreshing(true);
        org.robolectric.util.ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(main.swipeRefresh, "mListener").onRefresh();
        assertEquals(reloads + 1, shadowOf(main.webView).getReloadInvocations());
        assertTrue(!main.swipeRefresh.isRefreshing());
    }

    @Test
    public void extrasChooseThePageAndNotificationUrlOpensPage() {
        // baseurl is honored only over https on the site's own host; the http value and the
        // foreign-host value both fall back to the main page.
        assertEquals("https://www.jobsite.example/worker/w.php", loaded(open(new Intent().putExtra("baseurl", "https://www.jobsite.example/worker/w.php"))));
        assertEquals("https://www.jobsite.example/worker/main.php", loaded(open(new Intent().putExtra("baseurl", "http://www.jobsite.example/worker/w.php"))));
        assertEquals("https://www.jobsite.example/worker/main.php", loaded(open(new Intent().putExtra("baseurl", "https://evil.example/worker/w.php"))));

        // A url extra starts PageActivity with the given title and left_type "1", after which the
        // extra on the activity's intent is set to an empty string.
        MainActivity main = open(new Intent().putExtra("url", "https://www.jobsite.example/worker/n.php").putExtra("url_title", "공지"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.jobsite.example/worker/n.php", page.getStringExtra("url"));
        assertEquals("공지", page.getStringExtra("title"));
        assertEquals("1", page.getStringExtra("left_type"));
        assertEquals("", main.getIntent().getStringExtra("url"));
        // The most recent broadcast must reset the launcher badge count to 0.
        Intent badge = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        // A url on another host must not start PageActivity, although other activities may still
        // start.
        MainActivity other = open(new Intent().putExtra("url", "https://other.example/n.php"));
        for (Intent next; (next = shadowOf(other).getNextStartedActivity()) != null; ) {
            assertTrue("only the site's pages open", !String.valueOf(next.getComponent()).contains("PageActivity"));
        }
    }

    @Test
    public void tokenIsSavedThenRegisteredAndBadgeFollowsPushCheck() throws Exception {
        // A registered user with an empty saved token: the first start must fetch and save a token
        // but not send it, and the title stays hidden while no notice is queued.
        String uno = register(standIn.api, "kim", "01011110000", "1980");
        savePref("USER_IDX", uno);
        savePref("registration_id", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        waitFor(() -> !"".equals(pref("registration_id")));
        waitFor(() -> main.titleText.getVisibility() == View.GONE);
        assertNull(standIn.api.tokenOf(uno));

        // With a notice queued, the next start sends the saved token to the server and shows the
        // title.
        standIn.api.queueNotice(uno);
        MainActivity next = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitFor(() -> pref("registration_id").equals(standIn.api.tokenOf(uno)));
        waitFor(() -> next.titleText.getVisibility() == View.VISIBLE);

        // An unknown user index at the next resume must hide the first screen's title again.
        savePref("USER_IDX", "999");
        controller.pause().resume();
        waitFor(() -> main.titleText.getVisibility() == View.GONE);
    }

    @Test
    public void backWalksHistoryElseWarns() throws Exception {
        MainActivity main = open(new Intent());
        // When the WebView has history, a back press goes back once.
        shadowOf(main.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        shadowOf(main.webView).setCanGoBack(false);
        // Without history the first press only warns with a toast, and the second press finishes.
        main.onBackPressed();
        waitFor(() -> "종료하려면 Back키를 한번 더 눌러주세요.".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedPermissionShowsNoticeOnce() {
        MainActivity main = open(new Intent());
        // Counting from the dialogs already shown keeps the check independent of any opened during
        // startup.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.onRequestPermissionsResult(2, new String[] {"a"}, new int[] {PackageManager.PERMISSION_DENIED});
        main.onRequestPermissionsResult(6, new String[] {"a"}, new int[] {PackageManager.PERMISSION_DENIED});
        // Denials for request codes 2 and 6 together show one notice dialog, not two.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_request_message), ((TextView) notice.findViewById(R.id.custom_tv_msg)).getText().toString());
        // Once OK dismisses the notice, a new denial shows it again.
        notice.findViewById(R.id.custom_btn_dialog_ok).performClick();
        assertTrue(!notice.isShowing());
        main.onRequestPermissionsResult(6, new String[] {"a"}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());

        // With location granted, a granted result for code 2 must neither show a dialog nor
        // request another permission; the unchanged last request code proves the latter.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int asked = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(2, new String[] {"a"}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("location read, nothing asked", dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertEquals(asked, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    /** The page's file input: the chooser opens once storage is granted; gives its intent. */
    static Intent openChooser(Activity screen, android.webkit.WebView view, android.webkit.WebChromeClient client,
                              AtomicReference<Uri[]> picked, boolean main) {
        // FileProvider keeps each authority's roots for the process; each test has new folders
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // A camera app is registered for image capture so the chooser can offer a capture intent
        // beside the picker.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // picked starts as an empty array, so a later null can only come from the screen's
        // callback.
        picked.set(new Uri[0]);
        // Opening the file input first asks for storage with request code 6.
        client.onShowFileChooser(view, (ValueCallback<Uri[]>) picked::set, null);
        assertEquals(6, shadowOf(screen).getLastRequestedPermission().requestCode);
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // only the permission request: no chooser before the grant
            assertEquals(6, shadowOf(screen).getLastRequestedPermission().requestCode);
        }
        // The grant goes to the screen's own handler, which must then start the chooser for a
        // result.
        if (main) {
            ((MainActivity) screen).onRequestPermissionsResult(6, new String[] {"a"}, new int[] {PackageManager.PERMISSION_GRANTED});
        } else {
            ((PageActivity) screen).onRequestPermissionsResult(6, new String[] {"a"}, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** One pick, several (more than allowed), the camera's photo and cancel, each reaching the page. */
    static void chooserResults(Activity screen, android.webkit.WebView view, android.webkit.WebChromeClient client, boolean main) throws Exception {
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The page may select one image, so the single-pick chooser must not carry
        // EXTRA_ALLOW_MULTIPLE.
        MediaUtils.setSelectCount(screen, "1");
        Intent chooser = openChooser(screen, view, client, picked, main);
        assertTrue(!chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        // The picked image must reach the page as a file named CapturedImage<digits>_<digits>.jpg
        // rather than as the original uri.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pickedImage("one.jpg")));
        assertEquals(1, picked.get().length);
        assertTrue(picked.get()[0].toString(), picked.get()[0].toString().matches("file:/.*/CapturedImage\\d+_\\d+\\.jpg"));

        chooser = openChooser(screen, view, client, picked, main);
        Intent two = new Intent();
        // Two ClipData items against a limit of 1: only one is sent, and a dialog reports the
        // count.
        two.setClipData(ClipData.newRawUri("a", pickedImage("a.jpg")));
        two.getClipData().addItem(new ClipData.Item(pickedImage("b.jpg")));
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, two);
        assertEquals("only the allowed count is sent", 1, picked.get().length);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("1개의 이미지가 전송됩니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_btn_dialog_ok).performClick();

        chooser = openChooser(screen, view, client, picked, main);
        // The capture intent is the chooser's first initial intent; its PhotoPath, without the
        // file: prefix, is where the test writes a 2000x1000 photo.
        Intent capture = chooser.<Intent[]>getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS) == null ? null
                : (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        photo(capture.getStringExtra("PhotoPath").substring("file:".length()), 2000, 1000);
        // A null result after a capture means the written photo is used; it must arrive scaled
        // from 2000x1000 to 1024x512, keeping the 2:1 ratio.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(1, picked.get().length);
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size without decoding pixels.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(picked.get()[0].getPath(), size);
        assertEquals(1024, size.outWidth);
        assertEquals(512, size.outHeight);

        chooser = openChooser(screen, view, client, picked, main);
        // Cancel must hand the page null, replacing the empty array set in openChooser.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }

    @Test
    public void chooserResultsReachThePage() throws Exception {
        MainActivity main = open(new Intent());
        chooserResults(main, main.webView, main.chromeClient, true);
    }
}
