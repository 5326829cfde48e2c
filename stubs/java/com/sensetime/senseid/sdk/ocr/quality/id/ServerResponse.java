package com.sensetime.senseid.sdk.ocr.quality.id;

import com.sensetime.senseid.sdk.ocr.quality.common.network.HttpResult;

/**
 * Part of the stand-in for the vendor's ID-card SDK: the OCR gateway's reply as the library reads
 * it.
 */
final class ServerResponse {
  final HttpResult serverResult;

  ServerResponse(HttpResult serverResult) {
    this.serverResult = serverResult;
  }
}
