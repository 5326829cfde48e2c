/*
 * Robolectric tests of the ID card scan screen through ScanHost. They cover starting from JS with
 * stored preferences, the failure path when the SDK never starts, leaving with the back button,
 * the countdown label, and the camera and gallery fallbacks, whose photos are compressed and
 * returned with side 999. Results are read from the recorded JS callbacks and from the activity's
 * result code and result intent.
 */
package com.sensetime.sample.common.idcard.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.TextView;

import com.niuniu.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IdCardScreenTest {
    /**
     * Each test gets a fresh host holding the recorded success, error, camera, choose and mp4
     * callbacks.
     */
    private final ScanHost host = new ScanHost();

    @Test
    public void jsStartOpensTheScanWithTheStoredSettings() {
        // The preferences are initialised before the setters run; values left unset, such as the
        // highlight threshold, should come back as the defaults.
        IDCardPreferenceUtil.init(RuntimeEnvironment.getApplication());
        IDCardPreferenceUtil.setBlurryThreshold(0.6f);
        IDCardPreferenceUtil.setScanTimeLimit(30);
        IDCardPreferenceUtil.setRetryEnable(true);

        // Asks for side 2; the assertions below show that mode is still 1, whatever side is
        // requested.
        Intent intent = host.startFromJs(2);
        assertEquals(IdCardActivity.class.getName(), intent.getComponent().getClassName());
        IdCardScanConfiguration configuration = intent.getParcelableExtra(AbstractIdCardActivity.EXTRA_ID_CARD_DETECT_CONFIGURATION);
        assertEquals(1, configuration.getScanMode());
        assertEquals(2, configuration.getScanSide());
        assertEquals(0.6f, configuration.getBlurryThreshold(), 0);
        assertEquals(0.83f, configuration.getHighLightThreshold(), 0);
        assertEquals(30, configuration.getTimeLimit());
        assertTrue(configuration.isRetryEnable());
        // Not set here, so it stays false.
        assertFalse(configuration.isRetainFirstSideData());
        // assertSame shows that the exact callback objects ended up in the module's static fields.
        assertSame(host.success, OcrTestModule.successCallBack);
        assertSame(host.mp4, OcrTestModule.mp4CallBack);
    }

    @Test
    public void licenceRefusalRunsTheFailurePathUntilTheError() {
        // Side 1 shows the front tip. The screen opens directly in the failed state, with the
        // button enabled, the failure text shown and one mp4 report already made.
        IdCardActivity activity = host.open(1);
        TextView button = activity.findViewById(R.id.tvBtn);
        assertEquals(activity.getString(R.string.scan_tip_front), ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvWarning)).getText().toString().contains("身份证原件"));
        assertEquals("提交数据失败，请重试", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(1, host.mp4.calls.size());

        // the retry fails again (the SDK never started), and the second failure opens the camera
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(button.isEnabled());
        assertEquals(2, activity.failedCount);
        button.performClick();
        ShadowLooper.idleMainLooper();
        // After two failures, the next click still doesn't report an error.
        assertTrue(host.error.calls.isEmpty());
        button.performClick();
        ShadowLooper.idleMainLooper();
        // Only the third click reports the error. The activity sets RESULT_CODE_WRONG_STATE with
        // the same text under extra_error_info, then finishes.
        assertEquals(Arrays.asList("超时或识别异常"), host.error.calls);
        assertEquals(ActivityUtils.RESULT_CODE_WRONG_STATE, shadowOf(activity).getResultCode());
        assertEquals("超时或识别异常", shadowOf(activity).getResultIntent().getStringExtra("extra_error_info"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backButtonLeaves() {
        IdCardActivity activity = host.open(2);
        assertEquals(activity.getString(R.string.scan_tip_back), ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countDownShowsTheSecondsLeftRoundedUp() {
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        // 2400 ms in ticks of 1000 ms: the first tick shows 2.4 s rounded up to 3 and disables the
        // label, and one second later 1.4 s remain, which shows as 2.
        new CountDown(label, 2400, 1000).start();
        ShadowLooper.idleMainLooper();
        assertEquals("3", label.getText().toString());
        assertFalse(label.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", label.getText().toString());
    }

    @Test
    public void cameraPhotoAfterTheSecondFailureIsCompressedAndReported() throws Exception {
        ScanHost.deviceMedia();
        IdCardActivity activity = host.open(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.tvBtn).performClick();
        // This click is the second failure, which opens the camera.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // the camera app takes a photo
        ScanHost.takePhoto(activity);
        // Polls until the activity finishes, which happens once the photo has been handled.
        ScanHost.await(activity::isFinishing);

        // The camera callback's first argument is the path of the compressed, non-empty file; this
        // path makes three mp4 reports, against two in the gallery test.
        String compressed = (String) host.camera.calls.get(0);
        assertTrue(new File(compressed).length() > 0);
        assertEquals(3, host.mp4.calls.size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(999, result.getIntExtra(AbstractIdCardActivity.EXTRA_CARD_SIDE, 0));
        assertEquals(compressed, result.getStringExtra("realPath"));
        // getBooleanExtra defaults to false here, so the extra must be present and true for side
        // 1.
        assertTrue(result.getBooleanExtra("isFace", false));
    }

    @Test
    public void galleryPickIsCompressedAndReported() throws Exception {
        // a photo of the card in the device's gallery
        ScanHost.deviceMedia();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        // A 200 KB file registered as a 1280x960 JPEG row, so the picker can list it.
        Files.write(picture.toPath(), new byte[200 * 1024]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "card.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.SIZE, picture.length());
        values.put(MediaStore.MediaColumns.WIDTH, 1280);
        values.put(MediaStore.MediaColumns.HEIGHT, 960);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put("bucket_id", 1);
        values.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        IdCardActivity activity = host.open(2);
        // Opens the picker and waits until its check button has been inflated.
        activity.findViewById(R.id.imgChoose).performClick();
        ScanHost.await(() -> activity.findViewById(com.luck.picture.lib.R.id.btnCheck) != null);
        // the user ticks the photo and confirms
        activity.findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        // One second passes between ticking the photo and confirming.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        ScanHost.await(activity::isFinishing);

        String compressed = (String) host.choose.calls.get(0);
        assertTrue(new File(compressed).length() > 0);
        assertEquals(2, host.mp4.calls.size());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(999, result.getIntExtra(AbstractIdCardActivity.EXTRA_CARD_SIDE, 0));
        assertEquals(compressed, result.getStringExtra("realPath"));
        // The default here is true, so passing shows the extra was set to false for side 2.
        assertFalse(result.getBooleanExtra("isFace", true));
    }
}
