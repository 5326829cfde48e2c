package com.sensetime.senseid.sdk.liveness.interactive.common.type;

import android.text.TextUtils;

import java.io.File;

/**
 * Part of the stand-in for the vendor's liveness SDK: a model file and the code that reports it
 * missing. An optional model may be left out (an empty path).
 */
public class ModelType {
    private final String mPath;
    private final ResultCode mErrorCode;
    private final boolean mOptional;

    public ModelType(String path, ResultCode errorCode) {
        this(path, errorCode, false);
    }

    public ModelType(String path, ResultCode errorCode, boolean optional) {
        mPath = path;
        mErrorCode = errorCode;
        mOptional = optional;
    }

    public String getPath() {
        return mPath;
    }

    public ResultCode getErrorCode() {
        return mErrorCode;
    }

    /** A non-empty file, or no path at all for an optional model. */
    public boolean isAvailable() {
        return TextUtils.isEmpty(mPath) ? mOptional : new File(mPath).length() > 0;
    }
}
