package com.sensetime.senseid.sdk.liveness.interactive;

import android.content.Context;
import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.interactive.common.HandleResult;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ModelType;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;
import com.sensetime.senseid.sdk.ocr.quality.common.network.AbstractHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor's interactive liveness engine (its native library can't be had here;
 * the natives come from stubs/native/senseid_stand_in.c). init checks the model files, then
 * creates the engine behind the licence check, which always refuses. The detection settings are
 * checked and kept; replies are accepted only with their signature.
 */
abstract class AbstractInteractiveLivenessLibrary {
    /** Motions the engine can ask for: blink, open mouth, nod, shake the head. */
    private static final int MOTION_COUNT = 4;
    private static final int LICENSE_REFUSED = -1;

    static {
        System.loadLibrary("stid_interactive_liveness");
    }

    Object mHandle;
    boolean mNoneQualityModel;
    int mDetectTimeout;
    private float mMinFaceRate;
    private float mMaxFaceRate;
    private int[] mMotions;
    private final List<Rect> mCroppedRects = new ArrayList<>();

    protected abstract int createWrapperHandle(String... str);

    protected abstract void notifyAligned();

    protected abstract void notifyError(ResultCode code);

    protected abstract void notifyMotionSet(int times, int status);

    protected abstract void onStatusUpdate(int faceStatus, FaceOcclusion faceOcclusion, int occlusionQuality,
                                           int occlusionAction);

    protected abstract void processDetectResult(ResultCode code, DetectResult detectResult, long costTime,
                                                List<SignedObject> api);

    protected abstract void startLocalAntiHack(DetectResult detectionResult);

    protected abstract void setDetectTimeout(int timeout);

    /**
     * Each model must be a non-empty file (an optional one may be left out), else its own code is
     * the result; then the engine is created with the licence.
     */
    InitResult init(Context context, String license, ModelType detect, ModelType align, ModelType faceQuality,
                    ModelType frameSelect) {
        for (ModelType model : new ModelType[]{detect, align, faceQuality, frameSelect}) {
            if (!model.isAvailable()) {
                return new InitResult(model.getErrorCode(), model.getPath());
            }
        }
        int code = createWrapperHandle(license, detect.getPath(), align.getPath(), frameSelect.getPath());
        if (code != 0) {
            return new InitResult(ResultCode.STID_E_LICENSE_INVALID, code);
        }
        initQualityConfig();
        return new InitResult(ResultCode.OK, null);
    }

    /** The engine's create call: its licence check refuses every licence. */
    HandleResult na2c675aeb91645aa91b1c7a(String license, String detectModel, String alignModel,
                                          String frameSelectModel, Object config) {
        return new HandleResult(LICENSE_REFUSED, null);
    }

    /** The native reply check behind na6453be5c97c0ea7711fbe6: 0 for a reply signed as its body. */
    static ApiResult checkResponse(String header, String body) {
        return new ApiResult(AbstractHttpUtils.isSignedReply(header, body) ? 0 : -1);
    }

    /** The detection defaults, once the engine exists. */
    void initQualityConfig() {
        setFaceDistanceRate(0.4f, 0.8f);
    }

    /** The face's share of the picture must lie between the two, 0 < min < max <= 1. */
    protected boolean setFaceDistanceRate(float minFaceSize, float maxFaceSize) {
        if (minFaceSize <= 0 || maxFaceSize > 1 || minFaceSize >= maxFaceSize) {
            return false;
        }
        mMinFaceRate = minFaceSize;
        mMaxFaceRate = maxFaceSize;
        return true;
    }

    /** The first count motions, each one the engine knows, in the order asked. */
    ResultCode setMotionList(int[] motions, int count) {
        if (motions == null || count < 1 || count > motions.length) {
            return ResultCode.STID_E_INVALID_ARGUMENTS;
        }
        for (int i = 0; i < count; i++) {
            if (motions[i] < 0 || motions[i] >= MOTION_COUNT) {
                return ResultCode.STID_E_INVALID_ARGUMENTS;
            }
        }
        mMotions = Arrays.copyOf(motions, count);
        return ResultCode.OK;
    }

    /** The face areas of the detection's frames. */
    List<Rect> getCroppedRects() {
        return mCroppedRects;
    }

    String getVersionName() {
        return "3.17.0";
    }

    /** True while an engine exists whose detection was stopped. */
    boolean stopDetection() {
        mCroppedRects.clear();
        return mHandle != null;
    }

    void release() {
        mCroppedRects.clear();
        mHandle = null;
    }
}
