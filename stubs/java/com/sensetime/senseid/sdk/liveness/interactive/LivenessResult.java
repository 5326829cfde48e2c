package com.sensetime.senseid.sdk.liveness.interactive;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

import java.util.List;

/**
 * Part of the stand-in for the vendor's liveness SDK: a check's outcome with what the detection
 * produced: its signed data, chosen frames, further signed results and the face areas.
 */
public final class LivenessResult extends ResultStatus {
    final SignedObject mProtobuf;
    final List<VerifiedFrame> mFrames;
    final List<SignedObject> mAdvancedResults;
    final List<Rect> mCroppedRects;

    LivenessResult(ResultCode code, SignedObject protobuf, List<VerifiedFrame> frames,
                   List<SignedObject> advancedResults, List<Rect> croppedRects) {
        this(code, protobuf, frames, advancedResults, croppedRects, null);
    }

    LivenessResult(ResultCode code, SignedObject protobuf, List<VerifiedFrame> frames,
                   List<SignedObject> advancedResults, List<Rect> croppedRects, String message) {
        super(code, message, null);
        mProtobuf = protobuf;
        mFrames = frames;
        mAdvancedResults = advancedResults;
        mCroppedRects = croppedRects;
    }
}
