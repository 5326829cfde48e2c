/*
 * A mutable holder pairing a ResultCode with a message and an arbitrary data object. The getters
 * are public but the constructors and setters are package-private, so only code in this package
 * fills it in.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

public class ResultStatus {

    protected Object mData;
    protected String mMessage;
    protected ResultCode mResultCode;

    /**
     * Leaves all three fields null until the setters are called.
     */
    ResultStatus() {
    }

    ResultStatus(ResultCode resultCode, String message, Object data) {
        this.mResultCode = resultCode;
        this.mMessage = message;
        this.mData = data;
    }

    public Object getData() {
        return this.mData;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public ResultCode getResultCode() {
        return this.mResultCode;
    }

    void setData(Object data) {
        this.mData = data;
    }

    void setMessage(String message) {
        this.mMessage = message;
    }

    void setResultCode(ResultCode resultCode) {
        this.mResultCode = resultCode;
    }
}
