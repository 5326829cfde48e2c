/*
 * Exposes startIdCardScan to uni-app JS. It keeps the five callbacks in static fields, builds an
 * IdCardScanConfiguration from the values stored through IDCardPreferenceUtil, and starts
 * IdCardActivity from the top activity with that configuration as an extra. The static fields are
 * shared by every instance, so each call replaces the callbacks of the one before.
 */
package com.sensetime.sample.common.idcard.quality;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * JS-facing module of the ID card scan. The callbacks are static: the scan screen reports through
 * those of the most recent startIdCardScan call.
 */
public class OcrTestModule extends UniModule {
    /**
     * Null until the first startIdCardScan call.
     */
    public static UniJSCallback successCallBack;

    public static UniJSCallback errorCallBack;

    public static UniJSCallback cameraCallBack;

    public static UniJSCallback chooseCallBack;

    public static UniJSCallback mp4CallBack;

    /**
     * Opens the scan screen for one side (1 front, 2 back), with the thresholds, time limit and
     * flags stored through IDCardPreferenceUtil.
     */
    @UniJSMethod(uiThread = true)
    public void startIdCardScan(int side, UniJSCallback success, UniJSCallback error, UniJSCallback camera,
                                UniJSCallback choose, UniJSCallback mp4) {
        // The callbacks are stored before the screen is started, so they are already in place when
        // it reports.
        successCallBack = success;
        errorCallBack = error;
        cameraCallBack = camera;
        chooseCallBack = choose;
        mp4CallBack = mp4;

        // The top activity is used twice: as the context for IDCardPreferenceUtil.init, which runs
        // before any of the getters below, and as the activity that starts the scan.
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        IDCardPreferenceUtil.init(activity);
        IdCardScanConfiguration configuration = new IdCardScanConfiguration();
        // Mode is fixed at 1, one side, whatever the JS side wants; side is passed on as given.
        configuration.setScanMode(1);
        configuration.setScanSide(side);
        configuration.setIncompleteThreshold(IDCardPreferenceUtil.getIncompleteThreshold());
        configuration.setHighLightThreshold(IDCardPreferenceUtil.getHighLightThreshold());
        configuration.setDimLightThreshold(IDCardPreferenceUtil.getDimLightThreshold());
        configuration.setBlurryThreshold(IDCardPreferenceUtil.getBlurryThreshold());
        configuration.setOccludedThreshold(IDCardPreferenceUtil.getOccludedThreshold());
        configuration.setNormalThreshold(IDCardPreferenceUtil.getNormalThreshold());
        configuration.setTimeLimit(IDCardPreferenceUtil.getScanTimeLimit());
        configuration.setRetryEnable(IDCardPreferenceUtil.isRetryEnable());
        configuration.setRetainFirstSideData(IDCardPreferenceUtil.isRetainFirstSideData());

        Intent intent = new Intent(activity, IdCardActivity.class);
        intent.putExtra(AbstractIdCardActivity.EXTRA_ID_CARD_DETECT_CONFIGURATION, configuration);
        activity.startActivity(intent);
    }
}
