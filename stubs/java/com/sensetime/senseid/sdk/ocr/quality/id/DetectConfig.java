package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: the scan's settings. A frame passes when its
 * incomplete, high-light, dim-light, blurry and occluded scores stay below their thresholds and
 * its normal score is above that threshold.
 */
final class DetectConfig {
  /** 1: one side, 2: both sides. */
  int type = 1;
  /** 1: the front, 2: the back, otherwise either. */
  int side = 1;
  /** Whether a restart keeps a first side already captured. */
  boolean retainFirstSide;
  float incomplete = 0.5f;
  float highLight = 0.83f;
  float dimLight = 0.3f;
  float blurry = 0.8f;
  float occluded = 0.5f;
  float normal = 0.5f;
  /** Seconds a side may take. */
  int timeout = 20;
}
