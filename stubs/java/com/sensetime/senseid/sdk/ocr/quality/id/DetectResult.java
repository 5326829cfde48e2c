package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: the frame check's answer for one frame, its
 * quality JSON and where the frame came from (0: the camera).
 */
final class DetectResult {
  private final String resultData;
  private final int imageType;

  DetectResult(String resultData, int imageType) {
    this.resultData = resultData;
    this.imageType = imageType;
  }

  String getResultData() {
    return resultData;
  }

  int getImageType() {
    return imageType;
  }
}
