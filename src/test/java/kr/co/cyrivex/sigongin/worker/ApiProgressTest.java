/*
 * Tests the API layer against the api server the StandIn rule provides and against a
 * MockWebServer. It covers client caching and argument rules, parsing of answers, failure codes
 * turned into AppException with a toast, cookies kept between calls, and the progress wrappers
 * from SingleProgress. waitFor polls because dialogs, toasts and results arrive on other threads
 * or through the main looper.
 */
package kr.co.cyrivex.sigongin.worker;

import static kr.co.cyrivex.sigongin.worker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.error.AppException;
import app.worker.progress.SingleProgressKt;
import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;
import kotlin.Unit;
import kr.co.cyrivex.sigongin.worker.api.ApiServices;
import kr.co.cyrivex.sigongin.worker.api.RetrofitAdapter;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommonExKt;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;
import kr.co.cyrivex.sigongin.worker.api.model.ResponsePushCheck;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ApiProgressTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Passes only on a RuntimeException whose message starts with the prefix; fail() throws an
     * AssertionError, which is not a RuntimeException, so a normal return is not swallowed.
     */
    private static void rejects(String baseUrl, boolean encrypt, boolean decrypt, String message) {
        try {
            RetrofitAdapter.INSTANCE.getInstance(baseUrl, encrypt, decrypt);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void clientPerKeyAndItsArgumentRules() {
        // Equal arguments give the same instance and another base URL gives a new one, so clients
        // are cached by their arguments.
        assertSame(RetrofitAdapter.INSTANCE.getInstance(standIn.api.url(), false, false), RetrofitAdapter.INSTANCE.getInstance(standIn.api.url(), false, false));
        assertNotSame(RetrofitAdapter.INSTANCE.getInstance(standIn.api.url(), false, false), RetrofitAdapter.INSTANCE.getInstance(standIn.api.url() + "v2/", false, false));
        // Refused in turn: decrypt without encrypt, encrypt together with decrypt, and a base URL
        // not ending in a slash.
        rejects(standIn.api.url(), false, true, "decrypt 할 경우");
        rejects(standIn.api.url(), true, true, "EncryptConverterFactory");
        rejects("http://127.0.0.1:1/capi", false, false, "baseUrl must end in /");
    }

    @Test
    public void answersParseAndFailuresCarryServerMessage() throws Exception {
        String uno = register(standIn.api, "kim", "01012120000", "1970");
        standIn.api.queueNotice(uno);
        // The two notices queued for this user are what make checkPushNumber report "2" below.
        standIn.api.queueNotice(uno);
        ResponseLoginCheck login = ApiServices.base().checkLogin("k", uno, "1").blockingGet();
        assertEquals(uno, login.data.uno);
        assertEquals("01099998888", login.data.admin_tel);
        ResponsePushCheck push = ApiServices.base().checkPushNumber("k", uno, "1").blockingGet();
        assertEquals("2", push.data.num);

        // Reset so the toast awaited below can only come from this call.
        ShadowToast.reset();
        try {
            // No user "77" is registered, so the failure code becomes an AppException carrying the
            // server's message; blockingGet rethrows it as is, since it is unchecked.
            ResponseCommonExKt.handleResponse(ApiServices.base().checkLogin("k", "77", "1")).blockingGet();
            fail();
        } catch (AppException e) {
            assertEquals("가입되지 않은 근로자입니다.", e.getMessage());
        }
        // The toast is scheduled on the main thread, so it is polled for rather than read at once.
        waitFor(() -> "가입되지 않은 근로자입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful answer passes through as the very same object.
        assertSame(push, ResponseCommonExKt.handleResponse(Single.just(push)).blockingGet());
    }

    @Test
    public void cookiesAreKeptAndSentBack() throws Exception {
        MockWebServer web = new MockWebServer();
        // Only the first answer sets the cookie; the second request must carry it back.
        web.enqueue(new MockResponse().addHeader("Set-Cookie", "PHPSESSID=abc123; Path=/").setBody("{\"code\":\"200\",\"msg\":\"OK\"}"));
        web.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"OK\"}"));
        web.start();
        // Points ApiServices at this server for the two calls below.
        System.setProperty("sigongin.api.url", web.url("/capi/").toString());
        ApiServices.base().registerFCMToken("k", "1", "1", "t").blockingGet();
        ApiServices.base().registerFCMToken("k", "1", "1", "t").blockingGet();
        // Discards the first request, which went out before any cookie was set.
        web.takeRequest();
        assertEquals("PHPSESSID=abc123", web.takeRequest().getHeader("Cookie"));
        web.shutdown();
    }

    /** Runs single with the given progress, checking its dialog shows while it runs and is gone after. */
    private static Dialog showsWhileRunning(Single<String> withProgress, SingleSubject<String> upstream, boolean fails) throws Exception {
        // Counting first keeps a dialog from an earlier run from passing the check.
        int before = ShadowDialog.getShownDialogs().size();
        String[] outcome = {null};
        withProgress.subscribe(v -> outcome[0] = v, e -> outcome[0] = "error");
        // Waits for both the dialog and the upstream subscription, which happens on the io
        // scheduler.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > before && upstream.hasObservers());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (fails) {
            upstream.onError(new AppException("x"));
        } else {
            upstream.onSuccess("done");
        }
        waitFor(() -> outcome[0] != null);
        assertEquals(fails ? "error" : "done", outcome[0]);
        // The dialog must be gone after success and after error alike.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void progressDialogsShowWhileRequestRuns() throws Exception {
        // A real activity serves as the dialogs' context, since a dialog needs an activity window.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        SingleSubject<String> request = SingleSubject.create();
        showsWhileRunning(SingleProgressKt.withProgressHUD(request, screen, false), request, false);
        request = SingleSubject.create();
        showsWhileRunning(SingleProgressKt.withProgressHUD(request, screen, false), request, true);
        request = SingleSubject.create();
        Dialog titled = showsWhileRunning(SingleProgressKt.withProgressDialog(request, screen, "제목", "불러오는 중", null), request, false);
        // withProgressDialog uses the given title and cannot be cancelled.
        assertEquals("제목", shadowOf(titled).getTitle().toString());
        assertFalse(shadowOf(titled).isCancelable());
        request = SingleSubject.create();
        showsWhileRunning(SingleProgressKt.withProgressAnimation(request, screen, null), request, true);
    }

    @Test
    public void cancellingDisposesRequestAndCallsBack() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        SingleSubject<String> request = SingleSubject.create();
        boolean[] called = {false};
        int before = ShadowDialog.getShownDialogs().size();
        // The listener returns Unit.INSTANCE because Kotlin's () -> Unit needs a return value from
        // Java; either subscribe callback fails the test.
        SingleProgressKt.withProgressAnimation(request, screen, () -> {
            called[0] = true;
            return Unit.INSTANCE;
        }).subscribe(v -> fail(), e -> fail());
        waitFor(() -> ShadowDialog.getShownDialogs().size() > before && request.hasObservers());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        // Cancelling must run the listener, dispose the request so it has no observers, and close
        // the dialog, with neither subscribe callback called.
        dialog.cancel();
        waitFor(() -> called[0]);
        waitFor(() -> !request.hasObservers());
        assertFalse(dialog.isShowing());
    }
}
