package com.sensetime.senseid.sdk.ocr.quality.id;

import android.graphics.Rect;
import android.os.SystemClock;

import com.sensetime.senseid.sdk.ocr.quality.common.type.ResultCode;

/**
 * Part of the stand-in for the vendor's ID-card SDK: checks frames of one side (side 2 the back,
 * otherwise the front) until one passes, which ends the check with onResult(OK, its side info),
 * or until the time limit is past, which ends it with onResult(STID_E_TIMEOUT, null).
 */
final class QualityChecker {
  final int side;
  final DetectConfig config;
  final Callback callback;
  boolean finished;
  private final IdCardNative idCardNative;
  private final long startTime = SystemClock.elapsedRealtime();

  QualityChecker(int side, IdCardNative idCardNative, DetectConfig config, Callback callback) {
    this.side = side;
    this.idCardNative = idCardNative;
    this.config = config;
    this.callback = callback;
  }

  long getElapsedTime() {
    return SystemClock.elapsedRealtime() - startTime;
  }

  void input(byte[] data, int width, int height, Rect rect, int rotation) {
    if (finished) {
      return;
    }
    if (getElapsedTime() > config.timeout * 1000L) {
      finished = true;
      callback.onResult(new ResultStatus(ResultCode.STID_E_TIMEOUT, "no frame passed in " + config.timeout + "s"), null);
      return;
    }
    DetectResult passed = idCardNative.checkFrame(data, width, height, rect, rotation, side == 2 ? 2 : 1);
    if (passed != null) {
      finished = true;
      callback.onResult(new ResultStatus(ResultCode.OK, ""), new IdCardSideInfo(passed.getResultData(), passed.getImageType()));
    }
  }

  interface Callback {
    void onQualityInfoUpdate(int side, QualityInfo qualityInfo);

    void onResult(ResultStatus status, IdCardSideInfo info);
  }
}
