/*
 * Robolectric tests for the static helpers in AppUtils, MediaUtils, CustomToast and
 * PlatformHelper, and for the AppRegistry hook that analytics logging reads. Tests that touch
 * process-wide statics, such as AppUtils.deviceId, MediaUtils.density, Build.VERSION.SDK_INT and
 * the registry map, set them first and restore or clear them afterwards, so results do not depend
 * on test order. app(), pref, savePref, photo and pickedImage come from TestSupport.
 */
package kr.co.cyrivex.sigongin.worker;

import static kr.co.cyrivex.sigongin.worker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.analytics.AnalyticsProvider;
import app.analytics.AnalyticsProviderImpl;
import app.cookie.CookieItem;
import app.core.AppUtils;
import app.core.CustomToast;
import app.media.util.AppRegistry;
import app.media.util.MediaUtils;
import app.net.Request;
import app.platform.PlatformHelper;
import app.result.Failure;
import kr.co.cyrivex.sigongin.worker.fcm.MyFirebaseInstanceIDService;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void appUtilsRules() {
        assertTrue(AppUtils.isEmptyString(null));
        assertTrue(AppUtils.isEmptyString(""));
        // Only null and "" count as empty; a single space does not.
        assertFalse(AppUtils.isEmptyString(" "));
        assertTrue(AppUtils.isValidDate("1985"));
        assertFalse(AppUtils.isValidDate("19x5"));
        assertEquals(1, AppUtils.getVersionCode(app()));
    }

    @Test
    public void deviceIdAsksForPermissionsByLevelThenReadsAndroidId() {
        GateActivity screen = Robolectric.buildActivity(GateActivity.class).setup().get();
        // Cleared first, since a value already held there is returned without any permission
        // check, as the end of this test shows.
        AppUtils.deviceId = "";
        // Each row pairs an SDK level with the request code expected there; asked holds the
        // permissions requested at that level.
        int[][] levels = {{35, 133}, {30, 1}, {28, 1}};
        String[][] asked = {{Manifest.permission.READ_PHONE_NUMBERS},
                {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_EXTERNAL_STORAGE},
                {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}};
        try {
            for (int i = 0; i < levels.length; i++) {
                // SDK_INT is a final static, so it is set through reflection.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", levels[i][0]);
                // Without permissions, the id is "" and a request goes out.
                assertEquals("", AppUtils.getDeviceId(screen));
                assertEquals(levels[i][1], shadowOf(screen).getLastRequestedPermission().requestCode);
                assertEquals(Arrays.asList(asked[i]), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
                shadowOf(screen.getApplication()).grantPermissions(asked[i]);
                String id = AppUtils.getDeviceId(screen);
                // Once the permissions are granted, the id is ANDROID_ID and is also saved under
                // UNIQ_NO.
                assertEquals(Settings.Secure.getString(screen.getContentResolver(), Settings.Secure.ANDROID_ID), id);
                assertEquals(id, pref("UNIQ_NO"));
                // Denied again, so the next level starts with no permissions.
                shadowOf(screen.getApplication()).denyPermissions(asked[i]);
            }
        } finally {
            // Restored even on failure, so later tests run at level 35 again.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        AppUtils.deviceId = "CACHED";
        // Every permission is denied now, yet the held value comes back.
        assertEquals("CACHED", AppUtils.getDeviceId(screen));
    }

    @Test
    public void locationOffAsksToOpenSettings() {
        GateActivity screen = Robolectric.buildActivity(GateActivity.class).setup().get();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, getLocation returns "" and shows a dialog instead.
        assertEquals("", AppUtils.getLocation(screen));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the location source settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // With only a positive listener, the cancel button and its divider are hidden and the
        // dialog cannot be cancelled.
        AlertDialog one = AppUtils.createAlertDialog(screen, "m", null, null, v -> { }, null);
        one.show();
        assertEquals(android.view.View.GONE, one.findViewById(R.id.custom_btn_dialog_cancel).getVisibility());
        assertEquals(android.view.View.GONE, one.findViewById(R.id.custom_line).getVisibility());
        assertFalse(shadowOf(one).isCancelable());
    }

    private static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the dimensions, without allocating pixels.
        BitmapFactory.decodeFile(path, o);
        return new int[] {o.outWidth, o.outHeight};
    }

    /**
     * Native graphics lets real JPEG files be decoded, scaled and measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesScaleRotateAndResolve() throws Exception {
        // With density reset to 0, dpToPx must match the display: 10 dp is (int)(10 × density),
        // for example 15 at 1.5.
        MediaUtils.density = 0f;
        assertEquals((int) (10 * app().getResources().getDisplayMetrics().density), MediaUtils.dpToPx(10f, app()));

        Bitmap wide = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Rotating the 40 × 30 bitmap by 90 swaps its sides to 30 wide and recycles the source.
        Bitmap turned = MediaUtils.rotateBitmap(wide, 90);
        assertEquals(30, turned.getWidth());
        assertTrue(wide.isRecycled());
        // A rotation of 0 returns the same bitmap, and null returns null.
        assertSame(turned, MediaUtils.rotateBitmap(turned, 0));
        assertNull(MediaUtils.rotateBitmap(null, 90));

        String dir = app().getCacheDir().getPath();
        // A 1000 × 3000 photo is scaled so its longer side is 1024: 1000 × 1024 / 3000 = 341.3,
        // kept as 341; a 40 × 30 photo keeps its size.
        assertTrue(Arrays.equals(new int[] {341, 1024}, size(MediaUtils.compressAndSaveImage(app(), photo(dir + "/tall.jpg", 1000, 3000).getPath()))));
        assertTrue(Arrays.equals(new int[] {40, 30}, size(MediaUtils.compressAndSaveImage(app(), photo(dir + "/small.jpg", 40, 30).getPath()))));
        ExifInterface exif = new ExifInterface(photo(dir + "/side.jpg", 40, 30).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The EXIF orientation of 90 is applied, so the saved image is 30 × 40.
        assertTrue(Arrays.equals(new int[] {30, 40}, size(MediaUtils.compressAndSaveImage(app(), dir + "/side.jpg"))));
        try (FileWriter text = new FileWriter(dir + "/note.txt")) {
            text.write("not an image");
        }
        // A text file or a null path gives "" rather than a path.
        assertEquals("", MediaUtils.compressAndSaveImage(app(), dir + "/note.txt"));
        assertEquals("", MediaUtils.compressAndSaveImage(app(), null));

        // A file URI resolves straight to its path.
        assertEquals("/sdcard/a.jpg", MediaUtils.resolveFilePath(app(), Uri.parse("file:///sdcard/a.jpg")));
        // Registering each authority as a documents provider lets the URIs below be recognised as
        // document URIs.
        for (String authority : new String[] {"com.android.externalstorage.documents", "com.android.providers.downloads.documents",
                "com.android.providers.media.documents"}) {
            android.content.pm.ProviderInfo docs = new android.content.pm.ProviderInfo();
            docs.authority = authority;
            docs.packageName = authority;
            docs.name = "Docs";
            docs.exported = true;
            shadowOf(app().getPackageManager()).addOrUpdateProvider(docs);
            shadowOf(app().getPackageManager()).addIntentFilterForProvider(new ComponentName(docs.packageName, docs.name),
                    new android.content.IntentFilter(android.provider.DocumentsContract.PROVIDER_INTERFACE));
        }
        // "primary:" maps to the external storage directory.
        assertEquals(android.os.Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", MediaUtils.resolveFilePath(app(),
                android.provider.DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/a.jpg")));
        // a download whose id is not a number is copied all the same; a media document of another type has no path
        Uri download = android.provider.DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12");
        // Two bytes are served for the download.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(download, () -> new java.io.ByteArrayInputStream(new byte[] {7, 8}));
        Uri other = android.provider.DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:5");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both resolvers give cache file "0", which holds those 2 bytes.
        assertEquals(app().getCacheDir() + "/0", MediaUtils.resolveFilePath(app(), download));
        assertEquals(app().getCacheDir() + "/0", MediaUtils.resolveActivityFilePath(screen, download));
        assertEquals(2, new File(app().getCacheDir(), "0").length());
        assertNull(MediaUtils.resolveFilePath(app(), other));
        assertNull(MediaUtils.resolveActivityFilePath(screen, other));
        Uri picked = pickedImage("p.jpg");
        // A picked image resolves to its own path, while getRealPathFromUri writes a copy whose
        // path contains "/CapturedImage".
        assertEquals(picked.getPath(), MediaUtils.resolveFilePath(app(), picked));
        String copy = MediaUtils.getRealPathFromUri(app(), picked);
        assertTrue(copy, copy.contains("/CapturedImage") && new File(copy).isFile());
    }

    @Test
    public void preferencesAnimationAndBadge() {
        // The select count and the user index round-trip through preferences as strings.
        MediaUtils.setSelectCount(app(), "4");
        assertEquals("4", MediaUtils.getSelectCount(app()));
        savePref("USER_IDX", "12");
        assertEquals("12", MediaUtils.getUserIdx(app()));

        TextView amount = new TextView(app());
        MediaUtils.animateTextValue(amount, 1234567);
        // By 1.6 s of main-looper time, the text shows the full value with thousands separators.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("1,234,567", amount.getText().toString());

        MediaUtils.updateBadgeCount(app(), 3);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        // The badge broadcast carries the count, this package and SplashActivity's class name.
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(app().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void messagingEventsAndSmallRules() {
        Intent message = new Intent().putExtra("google.c.a.c_id", "c1").putExtra("from", "/topics/all")
                .putExtra("google.c.a.ts", "12").putExtra("google.c.a.udt", "x").putExtra("gcm.n.e", "1");
        // Logged before any AnalyticsProvider is registered, so it is not recorded: only the three
        // later events appear.
        MediaUtils.logFirebaseEvent(message, "_nr");
        AnalyticsProviderImpl analytics = new AnalyticsProviderImpl();
        // components is used directly, so the map must already exist.
        AppRegistry.getInstance().components.put(AnalyticsProvider.class, analytics);
        MediaUtils.logFirebaseEvent(message, "_nr");
        MediaUtils.logFirebaseEvent(new Intent(), "_nf");
        MediaUtils.logFirebaseEvent(new Intent(), "_no");
        assertEquals(Arrays.asList("_nr", "_nf", "_no"), analytics.events);
        Bundle first = analytics.params.get(0);
        assertEquals("c1", first.getString("_nmid"));
        assertEquals("/topics/all", first.getString("_nt"));
        // The timestamp string "12" is stored as the int 12.
        assertEquals(12, first.getInt("_nmt"));
        assertFalse(first.containsKey("_ndt"));
        // gcm.n.e "1" marks the first event as display; an intent without it, logged as _nf, is
        // data, and the _no event carries no _nmc.
        assertEquals("display", first.getString("_nmc"));
        assertEquals("data", analytics.params.get(1).getString("_nmc"));
        assertFalse(analytics.params.get(2).containsKey("_nmc"));
        // Cleared so later tests do not see the provider.
        AppRegistry.getInstance().components.clear();

        // An intent with google.c.a.e "1" counts as a notification, but not on the direct-boot
        // receive action.
        assertTrue(MediaUtils.isNotificationIntent(new Intent().putExtra("google.c.a.e", "1")));
        assertFalse(MediaUtils.isNotificationIntent(new Intent("com.google.firebase.messaging.RECEIVE_DIRECT_BOOT").putExtra("google.c.a.e", "1")));
        // A non-Failure value passes without throwing.
        MediaUtils.throwOnFailure("fine");
        try {
            MediaUtils.throwOnFailure(new Failure(new IllegalStateException("bad")));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("bad", e.getMessage());
        }
        // GET and HEAD carry no body; POST does.
        assertFalse(MediaUtils.isMethodWithBody("GET"));
        assertFalse(MediaUtils.isMethodWithBody("HEAD"));
        assertTrue(MediaUtils.isMethodWithBody("POST"));

        // The request asks for a CookieItem into a set, with the given value as its handler's
        // CookieItem value.
        Request request = MediaUtils.createRequest("domain", "a.example");
        assertEquals(CookieItem.class, request.type);
        assertTrue(request.intoSet);
        assertEquals("a.example", ((CookieItem) request.handlers.get(0).value).value);
    }

    private static List<List<Object>> windows(int size, int step, boolean fetchLast) {
        MediaUtils.checkWindowArgs(size, step);
        List<List<Object>> out = new ArrayList<>();
        Iterator<List<Object>> it = MediaUtils.iteratorToFlow(Arrays.<Object>asList(1, 2, 3, 4, 5, 6, 7).iterator(), size, step, false, fetchLast);
        // Each window is copied, since the iterator may hand back one list object repeatedly, as
        // checked below.
        it.forEachRemaining(w -> out.add(new ArrayList<>(w)));
        return out;
    }

    @Test
    public void slidingWindows() {
        // Size 3 with step 2 over 1..7 overlaps by one; fetchLast adds the trailing part [7].
        assertEquals("[[1, 2, 3], [3, 4, 5], [5, 6, 7]]", windows(3, 2, false).toString());
        assertEquals("[[1, 2, 3], [3, 4, 5], [5, 6, 7], [7]]", windows(3, 2, true).toString());
        // With step 3 greater than size 2, the values 3 and 6 are skipped.
        assertEquals("[[1, 2], [4, 5], [7]]", windows(2, 3, true).toString());
        // Empty input gives no window, even with fetchLast.
        assertFalse(MediaUtils.iteratorToFlow(new ArrayList<Object>().iterator(), 2, 1, false, true).hasNext());
        Iterator<List<Object>> reused = MediaUtils.iteratorToFlow(Arrays.<Object>asList(1, 2, 3).iterator(), 1, 1, true, false);
        // With the first flag true, next returns the same list object each time.
        assertSame(reused.next(), reused.next());
        for (int[] bad : new int[][] {{0, 1}, {2, 2 - 2}, {0, 0}}) {
            try {
                MediaUtils.checkWindowArgs(bad[0], bad[1]);
                fail();
            } catch (IllegalArgumentException e) {
                // When size equals step, both 0, the message names only size; otherwise it names
                // both.
                assertEquals(bad[0] == bad[1] ? "size 0 must be greater than zero."
                        : "Both size " + bad[0] + " and step " + bad[1] + " must be greater than zero.", e.getMessage());
            }
        }
    }

    @Test
    public void oneToastAtATime() {
        int before = ShadowToast.shownToastCount();
        CustomToast.show("첫째");
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast first = ShadowToast.getLatestToast();
        CustomToast.show("둘째");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount() - before);
        // Showing the second toast cancels the first, though both count as shown.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("둘째", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformPassThroughs() throws Exception {
        NotificationChannel channel = PlatformHelper.createNotificationChannel();
        PlatformHelper.clearDescription(channel);
        PlatformHelper.enableLights(channel);
        PlatformHelper.setRedLight(channel);
        PlatformHelper.enableVibration(channel);
        // The channel id, high importance, lights, vibration and red light colour are all set.
        assertEquals("sigongin-worker", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights() && channel.shouldVibrate());
        assertEquals(android.graphics.Color.RED, channel.getLightColor());

        TextView text = new TextView(app());
        PlatformHelper.setAutoSizeUniform(text, 10, 40, 2);
        // Uniform auto-size from 10 to 40 in steps of 2 tops out at 40.
        assertEquals(40, text.getAutoSizeMaxTextSize());
        PlatformHelper.setAutoSizePresets(text, new int[] {12, 24});
        // The preset sizes are kept exactly.
        assertTrue(Arrays.equals(new int[] {12, 24}, text.getAutoSizeTextAvailableSizes()));

        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(9, new ComponentName(app(), MainActivity.class)).build();
        PlatformHelper.enqueueWork(scheduler, job, PlatformHelper.createJobWorkItem(new Intent("work")));
        // enqueueWork schedules the job, so it is pending under id 9.
        assertEquals(9, scheduler.getAllPendingJobs().get(0).getId());
        JobServiceEngine engine = new JobServiceEngine(Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get()) {
            @Override public boolean onStartJob(JobParameters params) { return false; }
            @Override public boolean onStopJob(JobParameters params) { return false; }
        };
        // The engine built on the service yields a non-null binder.
        assertNotNull(PlatformHelper.getEngineBinder(engine));
    }
}
