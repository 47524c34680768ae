/*
 * Shared helpers for the Robolectric tests. StandIn, or server() on its own, starts a
 * WorkerApiServer, points the app at it through a system property and fixes AppUtils.deviceId.
 * savePref and pref read and write the app's shared preferences with the same file name and key
 * prefix the app uses. waitFor polls the main looper for work finished on other threads. register
 * signs a worker up over HTTP, and photo, pickedImage and ImageProvider fake an image picked from
 * a gallery.
 */
package kr.co.cyrivex.sigongin.worker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.core.AppUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.robolectric.Robolectric;
import server.WorkerApiServer;

/** The server stand-in for a test, and waiting for work that runs on other threads. */
final class TestSupport {
    /**
     * Used both as the preference file name and as the key prefix, so "USER_IDX" is stored as
     * PREFS + "_USER_IDX".
     */
    static final String PREFS = "PREFERENCE_SIGONGIN(WORKER)";

    /** The server stand-in for one test, the app pointed at it. */
    static final class StandIn extends org.junit.rules.ExternalResource {
        WorkerApiServer api;

        @Override
        protected void before() throws Exception {
            api = server();
        }

        @Override
        protected void after() {
            api.stop();
        }
    }

    static WorkerApiServer server() throws Exception {
        // Tests expect the number given here to come back as the saved ADMIN_TEL.
        WorkerApiServer server = new WorkerApiServer("01099998888");
        System.setProperty("sigongin.api.url", server.url());
        // A fixed non-empty id; tests that need an empty one set it themselves.
        AppUtils.deviceId = "TESTDEVICE";
        return server;
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void savePref(String key, String value) {
        // commit() writes before returning, so an activity built right after sees the value.
        app().getSharedPreferences(PREFS, 0).edit().putString(PREFS + "_" + key, value).commit();
    }

    static String pref(String key) {
        return app().getSharedPreferences(PREFS, 0).getString(PREFS + "_" + key, null);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs queued main-looper work, then checks the condition. It fails once 10000
        // ms have passed and otherwise sleeps 20 ms so other threads can progress.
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
        // The %s is filled with the script name, so both calls send the same query.
        String base = server.url() + "%s?app_key=other&user_type=1&login_type=1&name=" + name + "&tel_num=" + tel;
        // This first call makes the server issue a code, which lastCode then reads back. Closing
        // the response releases the connection.
        client.newCall(new Request.Builder().url(String.format(base, "SendAuthSMS.php")).build()).execute().close();
        String body = client.newCall(new Request.Builder().url(String.format(base, "SendAuthSMSCheck.php")
                + "&user_birth=" + birth + "&auth_key=" + server.lastCode(tel)).build()).execute().body().string();
        // Takes the digits of the "uno" field from the JSON reply. If the pattern does not match,
        // replaceAll returns the whole body unchanged.
        return body.replaceAll(".*\"uno\":\"(\\d+)\".*", "$1");
    }

    /** Writes a w x h JPEG at path, as a camera would. */
    static File photo(String path, int w, int h) throws Exception {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of w by h pixels compressed as JPEG at quality 90.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A picked image: a content URI whose _data column is a new JPEG's path. */
    static Uri pickedImage(String name) throws Exception {
        // Registers the provider under the images.test authority each time this is called.
        Robolectric.setupContentProvider(ImageProvider.class, "images.test");
        // The URI path is the file's absolute path, which ImageProvider.query returns as _data.
        return Uri.parse("content://images.test" + photo(app().getCacheDir() + "/" + name, 40, 30).getPath());
    }

    /** The gallery's provider: content://images.test/PATH answers _data = PATH. */
    public static class ImageProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order, and always answers one row whose _data is the
         * URI's path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert gives null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
