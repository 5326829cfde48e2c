package com.sensetime.senseid.sdk.liveness.interactive;

/**
 * Part of the stand-in for the vendor's liveness SDK: hands each call on to the listener it wraps,
 * while there is one.
 */
final class LivenessListenerWrap {
    private OnAdvancedLivenessListener mListener;

    LivenessListenerWrap(OnAdvancedLivenessListener listener) {
        mListener = listener;
    }

    OnAdvancedLivenessListener getListener() {
        return mListener;
    }

    void setListener(OnAdvancedLivenessListener listener) {
        mListener = listener;
    }

    void onInitialized() {
        if (mListener != null) {
            mListener.onInitialized();
        }
    }

    void onAligned() {
        if (mListener != null) {
            mListener.onAligned();
        }
    }

    void onMotionSet(int times, int status) {
        if (mListener != null) {
            mListener.onMotionSet(times, status);
        }
    }

    void onOnlineCheckBegin() {
        if (mListener != null) {
            mListener.onOnlineCheckBegin();
        }
    }

    void onStatusUpdate(int faceStatus, FaceOcclusion faceOcclusion, int faceQuality, int occlusionAction) {
        if (mListener != null) {
            mListener.onStatusUpdate(faceStatus, faceOcclusion, faceQuality, occlusionAction);
        }
    }

    void onSuccess(LivenessResult result, CloudInfo cloudInfo) {
        if (mListener != null) {
            mListener.onSuccess(result, cloudInfo);
        }
    }

    void onFailure(LivenessResult result, CloudInfo cloudInfo) {
        if (mListener != null) {
            mListener.onFailure(result, cloudInfo);
        }
    }
}
