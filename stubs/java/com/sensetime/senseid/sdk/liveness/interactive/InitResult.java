package com.sensetime.senseid.sdk.liveness.interactive;

import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

/**
 * Part of the stand-in for the vendor's liveness SDK: how an init ended, and its detail.
 */
final class InitResult {
    final ResultCode mCode;
    final Object mContent;

    InitResult(ResultCode code, Object content) {
        mCode = code;
        mContent = content;
    }
}
