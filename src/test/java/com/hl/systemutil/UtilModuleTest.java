/*
 * Drives UtilModule under Robolectric against MediaStore rows inserted into a provider registered
 * for the "media" authority. Screenshot and screen-recording notices must fire only for rows whose
 * path marks them as such, must stop after remove or destroy, and must ignore repeats, rows no
 * newer than the last one reported, and Uris of other tables. listApps must answer only with
 * QUERY_ALL_PACKAGES granted. Calls are read from each Recorder's calls list, and settle() follows
 * every insert because notices arrive on later looper turns.
 */
package com.hl.systemutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.elbevik.relaxpig.host.MediaStoreStandIn;
import com.sensetime.sample.common.idcard.quality.ScanHost.Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilModuleTest {
    /** date_added of the rows: from the second the test starts, rising. */
    private long now;

    private Application app;
    /**
     * JUnit builds a fresh test instance for each test, so each test gets its own module, and
     * tearDown destroys it so its observers don't carry over.
     */
    private final UtilModule module = new UtilModule();
    private final Recorder shots = new Recorder();
    private final Recorder recordings = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both providers are registered before any insert, and the media one answers the
        // MediaStore Uris used below.
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Activity.class).setup();
        // DATE_ADDED is in seconds; each insert uses ++now, so every row is newer than the one
        // before unless a test reuses now.
        now = System.currentTimeMillis() / 1000;
    }

    @After
    public void tearDown() {
        module.destroy();
    }

    /**
     * Inserts a row holding only the path and date_added, and returns the new row's Uri.
     */
    private Uri insert(Uri table, String path, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        return app.getContentResolver().insert(table, values);
    }

    /** Lets the observer thread see the change, then runs the main looper past the one-second delay. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep plus 300 ms of main-looper time give 3 s of looper time in
        // total, well past the one-second delay.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void screenshotRowCallsBackAndOtherImageDoesNot() throws Exception {
        module.userDidTakeScreenshotNotification(shots);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/Camera/IMG_1.jpg", ++now);
        settle();
        // A camera photo's path gives no screenshot notice.
        assertEquals(0, shots.calls.size());
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/Screenshots/Screenshot_1.png", ++now);
        settle();
        // Each notice reaches the callback as a single empty string.
        assertEquals(List.of(""), shots.calls);
    }

    @Test
    public void screenRecordingRowCallsBackAndCameraVideoDoesNot() throws Exception {
        module.screenCapturedDidChangeNotification(recordings);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/Camera/VID_1.mp4", ++now);
        settle();
        assertEquals(0, recordings.calls.size());
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/ScreenRecorder/Screenrecorder-1.mp4", ++now);
        settle();
        assertEquals(List.of(""), recordings.calls);
    }

    @Test
    public void removeAndDestroyStopTheNotices() throws Exception {
        module.userDidTakeScreenshotNotification(shots);
        module.screenCapturedDidChangeNotification(recordings);
        // Only the screenshot notice is removed, so b.mp4 still produces one recording call.
        module.removeTakeScreenshotNotification();
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/Screenshots/a.png", ++now);
        settle();
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/ScreenRecorder/b.mp4", ++now);
        settle();
        assertEquals(0, shots.calls.size());
        assertEquals(1, recordings.calls.size());
        // After this, c.mp4 adds nothing. Then destroy, a fresh registration and a second destroy
        // show that destroy also ends a new registration: d.mp4 adds nothing, and the count stays
        // 1.
        module.removeScreenCapturedNotification();
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/ScreenRecorder/c.mp4", ++now);
        settle();
        module.destroy();
        module.screenCapturedDidChangeNotification(recordings);
        module.destroy();
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/ScreenRecorder/d.mp4", ++now);
        settle();
        assertEquals(1, recordings.calls.size());
    }

    @Test
    public void listAppsAnswersEachInstalledAppOnlyWithThePermission() {
        Recorder apps = new Recorder();
        module.listApps(apps);
        // Without QUERY_ALL_PACKAGES, the callback isn't called at all.
        assertEquals(0, apps.calls.size());

        shadowOf(app).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
        module.listApps(apps);
        JSONArray list = (JSONArray) apps.calls.get(0);
        // The first entry is this app itself, with its label, state 1 and appType android.
        JSONObject self = list.getJSONObject(0);
        assertEquals(app.getPackageName(), self.getString("packageName"));
        assertEquals("商城", self.getString("name"));
        assertEquals(1, self.getIntValue("state"));
        assertEquals("android", self.getString("appType"));
    }

    @Test
    public void captureRulesDropRepeatsOlderRowsAndOtherTables() throws Exception {
        module.userDidTakeScreenshotNotification(shots);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/Screenshots/1.png", ++now);
        settle();
        assertEquals(1, shots.calls.size());
        // not newer than the row already reported
        Uri second = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/Screenshots/2.png", now);
        // Same date_added as the row already reported, so it counts as not newer and is dropped.
        settle();
        assertEquals(1, shots.calls.size());

        // a newer screenshot, dated after the coming registration, added while nobody listened,
        // then reported under the Uri just processed, or under a Uri that names neither table
        module.destroy();
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/Screenshots/3.png", now += 10);
        module.userDidTakeScreenshotNotification(shots);
        // The notice from this instance reaches shots, although only the module was given that
        // recorder.
        CaptureScreenUtils listener = new CaptureScreenUtils();
        listener.change(false, second);
        listener.change(false, Uri.parse("content://media/external/file/5"));
        settle();
        assertEquals(1, shots.calls.size());
        // The images table Uri itself is accepted, and the newer 3.png row is reported as the
        // second call.
        listener.change(false, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        settle();
        assertEquals(2, shots.calls.size());
    }
}
