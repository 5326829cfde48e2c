package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: one frame's quality scores, each from 0 to 1
 * (-1 when missing).
 */
public class QualityInfo {
  private final float incomplete;
  private final float highLight;
  private final float dimLight;
  private final float blurry;
  private final float occluded;
  private final float normal;

  QualityInfo(float incomplete, float highLight, float dimLight, float blurry, float occluded, float normal) {
    this.incomplete = incomplete;
    this.highLight = highLight;
    this.dimLight = dimLight;
    this.blurry = blurry;
    this.occluded = occluded;
    this.normal = normal;
  }

  public float getIncomplete() {
    return incomplete;
  }

  public float getHighLight() {
    return highLight;
  }

  public float getDimLight() {
    return dimLight;
  }

  public float getBlurry() {
    return blurry;
  }

  public float getOccluded() {
    return occluded;
  }

  public float getNormal() {
    return normal;
  }
}
