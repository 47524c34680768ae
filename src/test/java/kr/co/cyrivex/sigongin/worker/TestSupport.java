package kr.co.cyrivex.sigongin.worker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.core.AppUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.WorkerApiServer;

/** The server stand-in for a test, and waiting for work that runs on other threads. */
final class TestSupport {
    static final String PREFS = "PREFERENCE_SIGONGIN(WORKER)";

    static WorkerApiServer server() throws Exception {
        WorkerApiServer server = new WorkerApiServer("01099998888");
        System.setProperty("sigongin.api.url", server.url());
        AppUtils.deviceId = "TESTDEVICE";
        return server;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void savePref(String key, String value) {
        app().getSharedPreferences(PREFS, 0).edit().putString(PREFS + "_" + key, value).commit();
    }

    static String pref(String key) {
        return app().getSharedPreferences(PREFS, 0).getString(PREFS + "_" + key, null);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Registers a worker straight through the server's API, as another phone would; gives its uno. */
    static String register(WorkerApiServer server, String name, String tel, String birth) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String base = server.url() + "%s?app_key=other&user_type=1&login_type=1&name=" + name + "&tel_num=" + tel;
        client.newCall(new Request.Builder().url(String.format(base, "SendAuthSMS.php")).build()).execute().close();
        String body = client.newCall(new Request.Builder().url(String.format(base, "SendAuthSMSCheck.php")
                + "&user_birth=" + birth + "&auth_key=" + server.lastCode(tel)).build()).execute().body().string();
        return body.replaceAll(".*\"uno\":\"(\\d+)\".*", "$1");
    }
}
