package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: what the OCR gateway said, its request id,
 * HTTP status and own result code (-1 where there was none).
 */
public class CloudInfo {
  private final String requestId;
  private final int httpStatus;
  private final int cloudCode;

  CloudInfo(String requestId, int httpStatus, int cloudCode) {
    this.requestId = requestId;
    this.httpStatus = httpStatus;
    this.cloudCode = cloudCode;
  }

  public int getCloudCode() {
    return cloudCode;
  }

  @Override
  public String toString() {
    return requestId + " " + httpStatus + " " + cloudCode;
  }
}
