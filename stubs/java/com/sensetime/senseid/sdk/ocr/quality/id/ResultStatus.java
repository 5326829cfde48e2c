package com.sensetime.senseid.sdk.ocr.quality.id;

import com.sensetime.senseid.sdk.ocr.quality.common.type.ResultCode;

/**
 * Part of the stand-in for the vendor's ID-card SDK: an outcome and its detail message.
 */
public class ResultStatus {
  private final ResultCode resultCode;
  private final String message;

  ResultStatus(ResultCode resultCode, String message) {
    this.resultCode = resultCode;
    this.message = message;
  }

  public ResultCode getResultCode() {
    return resultCode;
  }

  @Override
  public String toString() {
    return resultCode + ": " + message;
  }
}
