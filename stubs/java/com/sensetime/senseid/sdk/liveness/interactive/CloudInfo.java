package com.sensetime.senseid.sdk.liveness.interactive;

/**
 * Part of the stand-in for the vendor's liveness SDK: what the liveness server said, its request
 * id, HTTP status, own result code (-1 where there was none) and liveness score.
 */
public final class CloudInfo {
    final String mRequestId;
    final int mHttpCode;
    final int mLogicCode;
    final double mLivenessScore;

    CloudInfo(String requestId, int httpCode, int logicCode) {
        this(requestId, httpCode, logicCode, -1.0);
    }

    CloudInfo(String requestId, int httpCode, int logicCode, double livenessScore) {
        mRequestId = requestId;
        mHttpCode = httpCode;
        mLogicCode = logicCode;
        mLivenessScore = livenessScore;
    }
}
