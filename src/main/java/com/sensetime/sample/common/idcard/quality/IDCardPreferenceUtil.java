/*
 * Static wrapper around one shared SharedPreferences. It stores six float scan thresholds, an int
 * scan time limit and two boolean flags. init or setmPreferences must run before any getter or
 * setter, or mPreferences is null and the call throws NullPointerException. A getter returns its
 * fixed default when its key has never been written, and each setter writes one key through
 * apply().
 */
package com.sensetime.sample.common.idcard.quality;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences的辅助工具类
 */

public final class IDCardPreferenceUtil {

    /**
     * These key strings are what is persisted. Renaming one makes the stored value unreachable,
     * and its getter falls back to the default.
     */
    private static final String KEY_ID_CARD_INCOMPLETE_THRESHOLD = "key_id_card_incomplete_threshold";
    private static final String KEY_ID_CARD_HIGH_LIGHT_THRESHOLD = "key_id_card_high_light_threshold";
    private static final String KEY_ID_CARD_DIM_LIGHT_THRESHOLD = "key_id_card_dim_light_threshold";
    private static final String KEY_ID_CARD_BLURRY_THRESHOLD = "key_id_card_blurry_threshold";
    private static final String KEY_ID_CARD_OCCLUDED_THRESHOLD = "key_id_card_occluded_threshold";
    private static final String KEY_ID_CARD_NORMAL_THRESHOLD = "key_id_card_normal_threshold";
    private static final String KEY_ID_CARD_SCAN_TIME_LIMIT = "key_id_card_scan_time_limit";
    private static final String KEY_ID_CARD_RETRY_ABILITY = "key_id_card_retry_ability";
    private static final String RETAIN_FIRST_SIDE_DATA = "retain_first_side_data";


    /**
     * Process-wide and shared by all callers. The most recent init or setmPreferences call decides
     * which store is used.
     */
    private static SharedPreferences mPreferences;

    /**
     * Opens the application's default preferences file, so any Context of the same app yields the
     * same store.
     */
    public static void init(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getmPreferences() {
        return mPreferences;
    }

    public static void setmPreferences(SharedPreferences mPreferences) {
        IDCardPreferenceUtil.mPreferences = mPreferences;
    }

    /**
     * Default 0.5. Like the other float getters, it throws ClassCastException if the key holds a
     * non-float value.
     */
    public static float getIncompleteThreshold() {
        return mPreferences.getFloat(KEY_ID_CARD_INCOMPLETE_THRESHOLD, 0.5f);
    }

    public static void setIncompleteThreshold(float value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after already returns the new value.
        mPreferences.edit().putFloat(KEY_ID_CARD_INCOMPLETE_THRESHOLD, value).apply();
    }

    public static float getHighLightThreshold() {
        // Default 0.83. The dim-light default below is 0.3.
        return mPreferences.getFloat(KEY_ID_CARD_HIGH_LIGHT_THRESHOLD, 0.83f);
    }

    public static void setHighLightThreshold(float value) {
        mPreferences.edit().putFloat(KEY_ID_CARD_HIGH_LIGHT_THRESHOLD, value).apply();
    }

    public static float getDimLightThreshold() {
        return mPreferences.getFloat(KEY_ID_CARD_DIM_LIGHT_THRESHOLD, 0.3f);
    }

    public static void setDimLightThreshold(float value) {
        mPreferences.edit().putFloat(KEY_ID_CARD_DIM_LIGHT_THRESHOLD, value).apply();
    }

    public static float getBlurryThreshold() {
        // Default 0.8. The incomplete, occluded and normal thresholds all default to 0.5.
        return mPreferences.getFloat(KEY_ID_CARD_BLURRY_THRESHOLD, 0.8f);
    }

    public static void setBlurryThreshold(float value) {
        mPreferences.edit().putFloat(KEY_ID_CARD_BLURRY_THRESHOLD, value).apply();
    }

    public static float getOccludedThreshold() {
        return mPreferences.getFloat(KEY_ID_CARD_OCCLUDED_THRESHOLD, 0.5f);
    }

    public static void setOccludedThreshold(float value) {
        mPreferences.edit().putFloat(KEY_ID_CARD_OCCLUDED_THRESHOLD, value).apply();
    }

    public static float getNormalThreshold() {
        return mPreferences.getFloat(KEY_ID_CARD_NORMAL_THRESHOLD, 0.5f);
    }

    public static void setNormalThreshold(float value) {
        mPreferences.edit().putFloat(KEY_ID_CARD_NORMAL_THRESHOLD, value).apply();
    }

    public static int getScanTimeLimit() {
        // Default 20 when nothing has been saved.
        return mPreferences.getInt(KEY_ID_CARD_SCAN_TIME_LIMIT, 20);
    }

    public static void setScanTimeLimit(int value) {
        mPreferences.edit().putInt(KEY_ID_CARD_SCAN_TIME_LIMIT, value).apply();
    }

    public static boolean isRetryEnable() {
        // Retry is off unless it has been saved as true.
        return mPreferences.getBoolean(KEY_ID_CARD_RETRY_ABILITY, false);
    }

    public static void setRetryEnable(boolean retryEnable) {
        mPreferences.edit().putBoolean(KEY_ID_CARD_RETRY_ABILITY, retryEnable).apply();
    }

    public static boolean isRetainFirstSideData() {
        // Defaults to false when never set.
        return mPreferences.getBoolean(RETAIN_FIRST_SIDE_DATA, false);
    }

    public static void setRetainFirstSideData(boolean isRetain) {
        mPreferences.edit().putBoolean(RETAIN_FIRST_SIDE_DATA, isRetain).apply();
    }
}
