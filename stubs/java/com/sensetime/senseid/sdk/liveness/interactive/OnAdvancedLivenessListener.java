package com.sensetime.senseid.sdk.liveness.interactive;

/**
 * Part of the stand-in for the vendor's liveness SDK: what a liveness check reports.
 */
public interface OnAdvancedLivenessListener {
    void onInitialized();

    void onAligned();

    void onMotionSet(int times, int status);

    void onOnlineCheckBegin();

    void onStatusUpdate(int faceStatus, FaceOcclusion faceOcclusion, int faceQuality, int occlusionAction);

    void onSuccess(LivenessResult result, CloudInfo cloudInfo);

    void onFailure(LivenessResult result, CloudInfo cloudInfo);
}
