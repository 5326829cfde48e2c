package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: an image's bytes with their signature.
 */
public final class SignedObject {
  private final byte[] content;
  private final String signature;

  SignedObject(byte[] content, String signature) {
    this.content = content;
    this.signature = signature;
  }

  public byte[] getContent() {
    return content;
  }

  public String getSignature() {
    return signature;
  }
}
