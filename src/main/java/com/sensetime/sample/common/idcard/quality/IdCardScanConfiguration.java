/*
 * Carries one scan's settings as a Parcelable so they can travel in an Intent extra to the scan
 * screen. Each field starts at a default and setters overwrite it. The Parcel constructor reads
 * back exactly what writeToParcel wrote. Both must list the fields in the same order with the same
 * types, because a Parcel stores no field names.
 */
package com.sensetime.sample.common.idcard.quality;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one scan asks of the SDK: scan mode (1 one side, 2 both sides), side (1 front, 2 back,
 * otherwise either), the quality thresholds, the time limit in seconds and the retry and retain
 * flags. The defaults are those of IDCardPreferenceUtil.
 */
public class IdCardScanConfiguration implements Parcelable {

    private int scanMode = 1;
    private int scanSide = 1;
    private float incompleteThreshold = 0.5f;
    private float highLightThreshold = 0.83f;
    private float dimLightThreshold = 0.3f;
    private float blurryThreshold = 0.8f;
    private float occludedThreshold = 0.5f;
    private float normalThreshold = 0.5f;
    /**
     * In seconds, per the class comment.
     */
    private int timeLimit = 20;
    /**
     * Both flags start false.
     */
    private boolean retryEnable;
    private boolean retainFirstSideData;

    public IdCardScanConfiguration() {
    }

    /**
     * Reads in the order writeToParcel writes. A field added at a different place in one of the
     * two methods makes every later value come from the wrong bytes.
     */
    protected IdCardScanConfiguration(Parcel in) {
        scanMode = in.readInt();
        scanSide = in.readInt();
        incompleteThreshold = in.readFloat();
        highLightThreshold = in.readFloat();
        dimLightThreshold = in.readFloat();
        blurryThreshold = in.readFloat();
        occludedThreshold = in.readFloat();
        normalThreshold = in.readFloat();
        timeLimit = in.readInt();
        // Booleans travel as ints, and any non-zero value reads as true, which matches the 1 or 0
        // written below.
        retryEnable = in.readInt() != 0;
        retainFirstSideData = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanMode);
        dest.writeInt(scanSide);
        dest.writeFloat(incompleteThreshold);
        dest.writeFloat(highLightThreshold);
        dest.writeFloat(dimLightThreshold);
        dest.writeFloat(blurryThreshold);
        dest.writeFloat(occludedThreshold);
        dest.writeFloat(normalThreshold);
        dest.writeInt(timeLimit);
        dest.writeInt(retryEnable ? 1 : 0);
        dest.writeInt(retainFirstSideData ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are in the parcelled contents.
        return 0;
    }

    /**
     * Android looks for a public static field named CREATOR by reflection when it unparcels, for
     * example in getParcelableExtra, so the name and modifiers must stay.
     */
    public static final Creator<IdCardScanConfiguration> CREATOR = new Creator<IdCardScanConfiguration>() {
        @Override
        public IdCardScanConfiguration createFromParcel(Parcel in) {
            return new IdCardScanConfiguration(in);
        }

        @Override
        public IdCardScanConfiguration[] newArray(int size) {
            // Returns an array of nulls of the given size for Parcel's array reading.
            return new IdCardScanConfiguration[size];
        }
    };

    public int getScanMode() {
        return scanMode;
    }

    /**
     * Setters store values unchecked; a side other than 1 or 2 means either side, per the class
     * comment.
     */
    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public int getScanSide() {
        return scanSide;
    }

    public void setScanSide(int scanSide) {
        this.scanSide = scanSide;
    }

    public float getIncompleteThreshold() {
        return incompleteThreshold;
    }

    public void setIncompleteThreshold(float incompleteThreshold) {
        this.incompleteThreshold = incompleteThreshold;
    }

    public float getHighLightThreshold() {
        return highLightThreshold;
    }

    public void setHighLightThreshold(float highLightThreshold) {
        this.highLightThreshold = highLightThreshold;
    }

    public float getDimLightThreshold() {
        return dimLightThreshold;
    }

    public void setDimLightThreshold(float dimLightThreshold) {
        this.dimLightThreshold = dimLightThreshold;
    }

    public float getBlurryThreshold() {
        return blurryThreshold;
    }

    public void setBlurryThreshold(float blurryThreshold) {
        this.blurryThreshold = blurryThreshold;
    }

    public float getOccludedThreshold() {
        return occludedThreshold;
    }

    public void setOccludedThreshold(float occludedThreshold) {
        this.occludedThreshold = occludedThreshold;
    }

    public float getNormalThreshold() {
        return normalThreshold;
    }

    public void setNormalThreshold(float normalThreshold) {
        this.normalThreshold = normalThreshold;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }

    public void setRetryEnable(boolean retryEnable) {
        this.retryEnable = retryEnable;
    }

    public boolean isRetainFirstSideData() {
        return retainFirstSideData;
    }

    public void setRetainFirstSideData(boolean retainFirstSideData) {
        this.retainFirstSideData = retainFirstSideData;
    }
}
