/*
 * Drives the worker app's WebView layer under Robolectric by building MainActivity and then
 * calling its WebViewClient, its ChromeClient and the "sigongin" JavaScript bridge directly, as
 * the page or WebView would. Results are read back through Robolectric shadows: started intents,
 * requested permissions, shown dialogs and loaded URLs. setUp fills the shared view, client and
 * chrome fields that every test uses. For page dialogs, each onJsAlert/onJsConfirm call must get a
 * fresh jsResult(), because outcome() reads whichever JsResult was made last. The click helper
 * drains the main looper, so work posted by a button has run before the next assertion.
 */
package kr.co.cyrivex.sigongin.worker;

import static kr.co.cyrivex.sigongin.worker.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppUtils;
import app.media.util.MediaUtils;
import kr.co.cyrivex.sigongin.worker.web.ChromeClient;
import kr.co.cyrivex.sigongin.worker.web.WebClientInterface;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private MainActivity main;
    private WebView view;
    private WebViewClient client;
    private ChromeClient chrome;
    /**
     * A one-element array so the receiver lambda in jsResult() can write to it; it holds "confirm"
     * once a page dialog confirms and is reset to null by every jsResult() call.
     */
    private final String[] result = {null};

    @Before
    public void setUp() {
        // Assigned before setup() runs the activity's create, start and resume, so any read of it
        // during those steps already sees this value.
        AppUtils.deviceId = "TESTDEVICE";
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        view = main.webView;
        // The WebViewClient the activity installed on its WebView, fetched through the shadow so
        // tests can call its callbacks directly.
        client = shadowOf(view).getWebViewClient();
        chrome = main.chromeClient;
    }

    /**
     * The JsResult handed to the most recent dialog; outcome() inspects only this one.
     */
    private JsResult last;

    private JsResult jsResult() {
        result[0] = null;
        // The receiver only ever writes "confirm", so after a cancel result[0] stays null and
        // outcome() has to ask the shadow instead.
        return last = new JsResult(r -> result[0] = "confirm");
    }

    /** How the page's dialog was settled (Robolectric records a cancel without telling the receiver). */
    private String outcome() {
        // Gives null when the dialog was neither confirmed nor cancelled, for example when no
        // button was clicked.
        return shadowOf(last).wasCancelled() ? "cancel" : result[0];
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, such as a dismiss or startActivity,
        // so isShowing() and started intents are settled before the caller checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void webClientSettingsBridgeAndTabHighlight() {
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getUserAgentString().endsWith("SIGONGIN"));
        assertFalse(view.getSettings().supportZoom());

        // "sigongin" is the name page scripts use to reach the bridge; the error page's
        // sigongin.getFailingUrl() relies on it.
        WebClientInterface bridge = (WebClientInterface) shadowOf(view).getJavascriptInterface("sigongin");
        bridge.setSelectCount("3");
        // The count the page sets is stored through MediaUtils and read back as the same string.
        assertEquals("3", MediaUtils.getSelectCount(main));

        // Without location permission, getLocation() returns an empty string and asks for
        // permission with request code 2.
        assertEquals("", bridge.getLocation());
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // Once permission and a network fix exist, the answer is "latitude:longitude"; here 37.5
        // and 127.25 give "37.5:127.25".
        assertEquals("37.5:127.25", bridge.getLocation());
        assertEquals("37.5:127.25", bridge.getLocation());
        // Asking twice must not register a second listener, so the listener count stays at 1.
        assertEquals("one update listener however often the page asks", 1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // Starting a page under my_work.php marks the today-work tab: its label takes colorLogo
        // and the home label drops to colorGray2.
        client.onPageStarted(view, "https://www.jobsite.example/worker/my_work.php", null);
        assertEquals(main.getColor(R.color.colorLogo), main.todayWorkLabel.getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorGray2), main.homeLabel.getCurrentTextColor());
    }

    @Test
    public void linksAreRouted() {
        // With activity checks on, only the market URL added below resolves, so the zxing intent
        // cannot start and the client falls back to the store page for package com.scan.app.
        shadowOf(main.getApplication()).checkActivities(true);
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.scan.app")), store);
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;package=com.scan.app;end"));
        assertEquals("market://details?id=com.scan.app", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;package=com.scan.app;end"));
        assertEquals("zxing://scan/", shadowOf(main).getNextStartedActivity().getDataString());

        // Returning true means the WebView does not load the URL itself; out_link.php is handed to
        // an outside ACTION_VIEW activity instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.jobsite.example/out_link.php?u=x"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        // tel: links open the dialer with ACTION_DIAL, mailto: links are passed on unchanged, and
        // the app's own worker pages return false, so they load in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0101234"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:a@b.example"));
        assertEquals("mailto:a@b.example", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.jobsite.example/worker/x.php"));
    }

    @Test
    public void loadErrorShowsErrorPageWhichRetriesAndSslErrorAsks() throws Exception {
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; a load error swaps in the bundled error
        // page, keeps the failing URL for the bridge and sets AppUtils.gpsChecked.
        client.onReceivedError(view, -2, "offline", "https://www.jobsite.example/worker/down.php");
        assertEquals("file:///android_asset/page/onReceivedError.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(AppUtils.gpsChecked);
        WebClientInterface bridge = (WebClientInterface) shadowOf(view).getJavascriptInterface("sigongin");
        assertEquals("https://www.jobsite.example/worker/down.php", bridge.getFailingUrl());
        // The error page reads the failing URL back through the bridge, which is how its retry
        // knows what to reload.
        String page = new String(main.getAssets().open("page/onReceivedError.html").readAllBytes(), "UTF-8");
        assertTrue(page.contains("sigongin.getFailingUrl()"));

        boolean[] cancelled = {false};
        // Records cancel() so the test can see what the negative button of the SSL question does.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://x.example"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button cancels the handler, so the page behind the bad certificate is not
        // loaded.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void alertAndConfirmDialogs() {
        // onJsAlert returns true because the app shows its own dialog; its OK button confirms the
        // JsResult.
        assertTrue(chrome.onJsAlert(view, "", "안녕하세요", jsResult()));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("안녕하세요", text(alert, R.id.custom_tv_msg));
        click(alert, R.id.custom_btn_dialog_ok);
        assertEquals("confirm", outcome());
        assertFalse(alert.isShowing());

        // The confirm text is split on the literal "&#65279;" entity text into message, yes label,
        // no label and phone number; four parts give the three-button dialog, whose call button
        // has a fixed label.
        chrome.onJsConfirm(view, "", "나갈까요?&#65279;예&#65279;아니오&#65279;0212345678", jsResult());
        Dialog three = ShadowDialog.getLatestDialog();
        assertEquals("나갈까요?", text(three, R.id.text_message));
        assertEquals("예", text(three, R.id.btn_yes));
        assertEquals("아니오", text(three, R.id.btn_no));
        assertEquals("전화하기", text(three, R.id.btn_call));
        // Calling dials the fourth part and cancels the page's confirm.
        click(three, R.id.btn_call);
        assertEquals("tel:0212345678", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("cancel", outcome());
        chrome.onJsConfirm(view, "", "a&#65279;예&#65279;아니오&#65279;02", jsResult());
        click(ShadowDialog.getLatestDialog(), R.id.btn_yes);
        assertEquals("confirm", outcome());
        chrome.onJsConfirm(view, "", "a&#65279;예&#65279;아니오&#65279;02", jsResult());
        click(ShadowDialog.getLatestDialog(), R.id.btn_no);
        assertEquals("cancel", outcome());

        // Three parts give the two-button dialog, with the second and third parts used as the OK
        // and cancel labels.
        chrome.onJsConfirm(view, "", "저장할까요?&#65279;저장&#65279;닫기", jsResult());
        Dialog two = ShadowDialog.getLatestDialog();
        assertEquals("저장할까요?", text(two, R.id.custom_tv_msg));
        assertEquals("저장", text(two, R.id.custom_btn_dialog_ok));
        assertEquals("닫기", text(two, R.id.custom_btn_dialog_cancel));
        click(two, R.id.custom_btn_dialog_cancel);
        assertEquals("cancel", outcome());
        // A message with no separator keeps the dialog's default OK and cancel labels.
        chrome.onJsConfirm(view, "", "그냥", jsResult());
        Dialog plain = ShadowDialog.getLatestDialog();
        assertEquals("확인", text(plain, R.id.custom_btn_dialog_ok));
        assertEquals("취소", text(plain, R.id.custom_btn_dialog_cancel));
        click(plain, R.id.custom_btn_dialog_ok);
        assertEquals("confirm", outcome());
    }

    @Test
    public void fileChooserMultipleAndLegacyPaths() throws Exception {
        // A select count of 3 should make the chooser allow multiple picks, shown by
        // EXTRA_ALLOW_MULTIPLE on the wrapped EXTRA_INTENT.
        MediaUtils.setSelectCount(main, "3");
        java.util.concurrent.atomic.AtomicReference<Uri[]> picked = new java.util.concurrent.atomic.AtomicReference<>();
        Intent chooser = MainTest.openChooser(main, view, chrome, picked, true);
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Uri.EMPTY is a marker, so a null delivered to the callback can be told apart from no
        // delivery at all.
        Uri[] legacy = {Uri.EMPTY};
        // The one-argument legacy path starts ACTION_PICK for a result, and a cancelled result
        // delivers null to the callback.
        chrome.openFileChooser((ValueCallback<Uri>) u -> legacy[0] = u);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(legacy[0]);

        legacy[0] = Uri.EMPTY;
        chrome.openFileChooser((ValueCallback<Uri>) u -> legacy[0] = u, "image/*");
        // With an accept type, the chooser first asks for permission with request code 6 and does
        // not call back yet, so the marker stays.
        assertEquals(6, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Uri.EMPTY, legacy[0]);
    }
}
