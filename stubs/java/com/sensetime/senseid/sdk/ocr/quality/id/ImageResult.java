package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: one side's image (1 front, 2 back) and how
 * it is encrypted (0: not at all).
 */
final class ImageResult {
  private final int sideType;
  private final SignedObject imageInfo;
  private final int encryptType;

  ImageResult(int sideType, SignedObject imageInfo, int encryptType) {
    this.sideType = sideType;
    this.imageInfo = imageInfo;
    this.encryptType = encryptType;
  }

  int getSideType() {
    return sideType;
  }

  SignedObject getImageInfo() {
    return imageInfo;
  }

  int getEncryptType() {
    return encryptType;
  }
}
