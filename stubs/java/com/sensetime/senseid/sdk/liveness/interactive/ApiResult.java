package com.sensetime.senseid.sdk.liveness.interactive;

/**
 * Part of the stand-in for the vendor's liveness SDK: a native call's code, 0 for success.
 */
final class ApiResult {
    private final int mCode;

    ApiResult(int code) {
        mCode = code;
    }

    int getCode() {
        return mCode;
    }
}
