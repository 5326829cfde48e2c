package com.sensetime.senseid.sdk.liveness.interactive.common.network;

/**
 * Part of the stand-in for the vendor's liveness SDK: receives a request's outcome on the main
 * thread.
 */
public interface HttpListener {
    void onFinished(HttpResult httpResult);
}
