package com.sensetime.senseid.sdk.liveness.interactive.common;

/**
 * Part of the stand-in for the vendor's liveness SDK: the engine handle that a create call made,
 * or its error code (0 for success).
 */
public class HandleResult {
    private final int mResultCode;
    private final Object mHandle;

    public HandleResult(int resultCode, Object handle) {
        mResultCode = resultCode;
        mHandle = handle;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Object getHandle() {
        return mHandle;
    }
}
