package com.sensetime.senseid.sdk.liveness.interactive.common.network;

/**
 * Part of the stand-in for the vendor's liveness SDK: one request's outcome, as the ID-card SDK's
 * HTTP layer, which both SDKs share here, gives it.
 */
public class HttpResult extends com.sensetime.senseid.sdk.ocr.quality.common.network.HttpResult {
    public HttpResult(com.sensetime.senseid.sdk.ocr.quality.common.network.HttpResult result) {
        super(result);
    }
}
