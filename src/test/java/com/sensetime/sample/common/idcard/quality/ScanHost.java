package com.sensetime.sample.common.idcard.quality;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.elbevik.relaxpig.host.MediaStoreStandIn;
import com.niuniu.mall.R;
import com.sensetime.sample.common.idcard.quality.ui.camera.SenseCamera;
import com.sensetime.sample.common.idcard.quality.ui.camera.SenseCameraPreview;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the scan screen share: the uni-app page that starts a scan through
 * OcrTestModule, the device's back camera and its preview surface, and card frames.
 */
public final class ScanHost {
    public final Recorder success = new Recorder();
    public final Recorder error = new Recorder();
    public final Recorder camera = new Recorder();
    public final Recorder choose = new Recorder();
    public final Recorder mp4 = new Recorder();
    public IdCardActivity activity;

    public static final class Recorder implements UniJSCallback {
        public final List<Object> calls = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            calls.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            calls.add(data);
        }
    }

    /** The JS side starts a scan of the side; returns the intent that OcrTestModule started. */
    public Intent startFromJs(int side) {
        Application app = installApp();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new OcrTestModule().startIdCardScan(side, success, error, camera, choose, mp4);
        return shadowOf(page).getNextStartedActivity();
    }

    /** The app as installed (signed) and started: blankj's provider makes utilcode follow its activities. */
    public static Application installApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        return app;
    }

    /**
     * The device's media: the media store stand-in, external storage mounted with the app's own
     * folders under Android/data as on a device, and a camera app that answers ACTION_IMAGE_CAPTURE.
     */
    public static void deviceMedia() throws IOException {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(RuntimeEnvironment.getTempDirectory().create("sdcard").resolve("Android/data")));
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    /** The camera app that the screen asked for takes a 200 KB photo into the given Uri and answers. */
    public static void takePhoto(Activity screen) throws IOException {
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction())) {
            capture = shadowOf(screen).getNextStartedActivityForResult();
        }
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            out.write(new byte[200 * 1024]);
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }

    /** Starts a scan from JS and opens the scan screen that it asks for; init has reported. */
    public IdCardActivity open(int side) {
        activity = Robolectric.buildActivity(IdCardActivity.class, startFromJs(side)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A back camera turned by 90 degrees, and the preview surface coming up. */
    public void startCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        SenseCameraPreview preview = activity.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** A frame of the preview's size: a card's fields as JSON text, then a sharp, even picture. */
    public byte[] cardFrame(String json) {
        return cardFrame(json, activity.mCamera.getPreviewSize().getWidth() * activity.mCamera.getPreviewSize().getHeight() * 3 / 2);
    }

    public static byte[] cardFrame(String json, int length) {
        byte[] frame = new byte[length];
        for (int i = 0; i < length; i++) {
            frame[i] = (byte) (i % 2 == 0 ? 100 : 160);
        }
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, frame, 0, text.length);
        return frame;
    }

    /** The camera delivers a preview frame. */
    public void deliver(byte[] frame) throws ReflectiveOperationException {
        Field field = SenseCamera.class.getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(activity.mCamera)).invokePreviewCallback(frame);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
