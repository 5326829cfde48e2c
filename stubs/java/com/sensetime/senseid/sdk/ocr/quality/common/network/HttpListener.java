package com.sensetime.senseid.sdk.ocr.quality.common.network;

/**
 * Part of the stand-in for the vendor's ID-card SDK: receives a request's outcome on the main
 * thread.
 */
public interface HttpListener {
  void onFinished(HttpResult httpResult);
}
