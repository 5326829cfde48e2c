package com.elbevik.relaxpig.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.elbevik.relaxpig.wxapi.WXEntryActivity;
import com.elbevik.relaxpig.wxapi.WXPayEntryActivity;
import com.hl.systemutil.UtilModule;
import com.niuniu.mall.R;
import com.sensetime.sample.common.idcard.quality.IdCardActivity;
import com.sensetime.sample.common.idcard.quality.OcrTestModule;
import com.sensetime.sample.common.idcard.quality.ScanHost;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Plays the uni-app runtime's part (the runtime can't be had here) on Robolectric, the Android
 * host: it creates the app's two uni-app modules as the runtime does and calls their JS methods
 * with callbacks that print what they receive, and starts the two WeChat callbacks by intent, as
 * WeChat does. Run it with: mvn -B test -Dtest=UniAppRuntimeExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppRuntimeExample {
    private Activity page;

    private static UniJSCallback print(final String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("[JS] " + name + " <- " + data);
            }

            // In the uni-app runtime, invoke hands data to the JS callback and then releases it,
            // and only invokeAndKeepAlive keeps the callback for later calls. Here both just
            // print, so a callback answered again after invoke still prints every time.
            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** Lets background threads answer, and the app's main thread run for a second. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The device saves a picture or a video in its media store. */
    private static void save(Application app, Uri table, String path) throws InterruptedException {
        System.out.println("[device] saves " + path);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(table, row);
        settle();
    }

    private IdCardActivity startScan(int side) throws InterruptedException {
        new OcrTestModule().startIdCardScan(side, print("success"), print("error"), print("camera"), print("choose"), print("mp4"));
        Intent scan = shadowOf(page).getNextStartedActivity();
        while (!IdCardActivity.class.getName().equals(scan.getComponent().getClassName())) {
            scan = shadowOf(page).getNextStartedActivity();
        }
        IdCardActivity activity = Robolectric.buildActivity(IdCardActivity.class, scan).setup().get();
        settle();
        return activity;
    }

    private static void press(IdCardActivity activity) throws InterruptedException {
        TextView button = activity.findViewById(R.id.tvBtn);
        System.out.println("[screen] the user presses \"" + button.getText() + "\"");
        button.performClick();
        settle();
    }

    @Test
    public void run() throws Exception {
        Application app = ScanHost.installApp();
        ScanHost.deviceMedia();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.QUERY_ALL_PACKAGES, Manifest.permission.CAMERA);
        page = Robolectric.buildActivity(Activity.class).setup().get();

        UtilModule util = new UtilModule();
        util.userDidTakeScreenshotNotification(print("userDidTakeScreenshotNotification"));
        util.screenCapturedDidChangeNotification(print("screenCapturedDidChangeNotification"));
        save(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/storage/emulated/0/Pictures/Screenshots/Screenshot_20261217.png");
        save(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/storage/emulated/0/Movies/ScreenRecorder/record.mp4");
        util.listApps(print("listApps"));
        util.destroy();

        System.out.println("[screen] an ID-card scan starts; the SDK's licence is refused");
        IdCardActivity scan = startScan(1);
        press(scan);
        System.out.println("[device] the camera app takes a photo of the card");
        ScanHost.takePhoto(scan);
        settle();
        System.out.println("[screen] finished: " + scan.isFinishing() + ", result " + shadowOf(scan).getResultCode());

        System.out.println("[screen] another scan; the user retries until the screen gives up");
        scan = startScan(2);
        while (!scan.isFinishing()) {
            press(scan);
        }
        System.out.println("[screen] finished with result " + shadowOf(scan).getResultCode());

        for (Class<? extends Activity> callback : java.util.Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Activity started = Robolectric.buildActivity(callback, new Intent().setClassName(app, callback.getName())).setup().get();
            System.out.println("[WeChat] " + callback.getSimpleName() + " started; finished: " + started.isFinishing()
                    + ", result " + shadowOf(started).getResultCode());
        }
    }
}
