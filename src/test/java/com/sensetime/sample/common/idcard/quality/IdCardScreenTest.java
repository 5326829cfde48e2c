package com.sensetime.sample.common.idcard.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.niuniu.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IdCardScreenTest {
    private final ScanHost host = new ScanHost();

    @Test
    public void jsStartOpensTheScanWithTheStoredSettings() {
        IDCardPreferenceUtil.init(RuntimeEnvironment.getApplication());
        IDCardPreferenceUtil.setBlurryThreshold(0.6f);
        IDCardPreferenceUtil.setScanTimeLimit(30);
        IDCardPreferenceUtil.setRetryEnable(true);

        Intent intent = host.startFromJs(2);
        assertEquals(IdCardActivity.class.getName(), intent.getComponent().getClassName());
        IdCardScanConfiguration configuration = intent.getParcelableExtra(AbstractIdCardActivity.EXTRA_ID_CARD_DETECT_CONFIGURATION);
        assertEquals(1, configuration.getScanMode());
        assertEquals(2, configuration.getScanSide());
        assertEquals(0.6f, configuration.getBlurryThreshold(), 0);
        assertEquals(0.83f, configuration.getHighLightThreshold(), 0);
        assertEquals(30, configuration.getTimeLimit());
        assertTrue(configuration.isRetryEnable());
        assertFalse(configuration.isRetainFirstSideData());
        assertSame(host.success, OcrTestModule.successCallBack);
        assertSame(host.mp4, OcrTestModule.mp4CallBack);
    }

    @Test
    public void licenceRefusalRunsTheFailurePathUntilTheError() {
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
        assertTrue(host.error.calls.isEmpty());
        button.performClick();
        ShadowLooper.idleMainLooper();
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
        new CountDown(label, 2400, 1000).start();
        ShadowLooper.idleMainLooper();
        assertEquals("3", label.getText().toString());
        assertFalse(label.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", label.getText().toString());
    }
}
