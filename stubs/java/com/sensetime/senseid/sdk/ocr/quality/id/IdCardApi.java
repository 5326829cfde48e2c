package com.sensetime.senseid.sdk.ocr.quality.id;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.sensetime.senseid.sdk.ocr.quality.common.type.ResultCode;

/**
 * Stand-in for the vendor's ID-card SDK facade (the SDK can't be had here), over one
 * IdCardLibrary. The library's states: -1 no native engine, 0 loaded, 1 initialised (what a
 * granted licence leaves), 3 scanning, 4 captured. The licence check always refuses, so init
 * reports the refusal and the library stays at 0. What init and start report reaches the listener
 * on the main thread after the call has returned.
 */
public final class IdCardApi {
  static IdCardLibrary library;

  private IdCardApi() {
  }

  public static void init(Context context, String licensePath, String modelPath, OnIdCardScanListener listener) {
    release();
    library = new IdCardLibrary();
    library.context = context.getApplicationContext();
    library.listener = listener;
    library.detectConfig = new DetectConfig();
    library.idCardNative = new IdCardNative(library);
    report(new ResultStatus(IdCardNative.checkLicense(licensePath), licensePath));
  }

  public static void setIncompleteThreshold(float value) {
    if (library != null) {
      library.detectConfig.incomplete = value;
    }
  }

  public static void setHighLightThreshold(float value) {
    if (library != null) {
      library.detectConfig.highLight = value;
    }
  }

  public static void setDimLightThreshold(float value) {
    if (library != null) {
      library.detectConfig.dimLight = value;
    }
  }

  public static void setBlurryThreshold(float value) {
    if (library != null) {
      library.detectConfig.blurry = value;
    }
  }

  public static void setOccludedThreshold(float value) {
    if (library != null) {
      library.detectConfig.occluded = value;
    }
  }

  public static void setNormalThreshold(float value) {
    if (library != null) {
      library.detectConfig.normal = value;
    }
  }

  /** Seconds that one side may take. */
  public static void setTimeout(int seconds) {
    if (library != null) {
      library.detectConfig.timeout = seconds;
    }
  }

  /**
   * mode: 1 one side, 2 both sides; side: 1 front, 2 back, otherwise either; retainFirstSide: a
   * restart after a failed second side keeps the first one.
   */
  public static void setScanOptions(int mode, int side, boolean retainFirstSide) {
    if (library != null) {
      library.detectConfig.type = mode;
      library.detectConfig.side = side;
      library.detectConfig.retainFirstSide = retainFirstSide;
    }
  }

  /**
   * Starts checking frames. Only an initialised library starts; any other state is reported as
   * STID_E_CALL_API_IN_WRONG_STATE.
   */
  public static void start() {
    if (library == null) {
      return;
    }
    if (library.state != 1) {
      report(new ResultStatus(ResultCode.STID_E_CALL_API_IN_WRONG_STATE, "state " + library.state));
      return;
    }
    library.state = 3;
    boolean resume = library.detectConfig.retainFirstSide && library.pendingSideInfo != null;
    if (!resume) {
      library.reset();
    }
    library.startQualityCheck(resume);
  }

  /** One NV21 preview frame; rect is the card area in the frame's pixels. */
  public static void inputData(byte[] data, int width, int height, Rect rect, int rotation) {
    if (library != null && library.isReady() && library.qualityChecker != null) {
      library.qualityChecker.input(data, width, height, rect, rotation);
    }
  }

  /** Ends the scan; an initialised library can then start again. */
  public static void stop() {
    if (library == null) {
      return;
    }
    if (library.state == 3) {
      library.finishDetect();
    }
    if (library.state == 4) {
      library.state = 1;
    }
  }

  private static void report(final ResultStatus status) {
    final IdCardLibrary target = library;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        target.reportStatus(status);
      }
    });
  }

  public static void release() {
    if (library != null) {
      library.listener = null;
      library.state = -1;
      library = null;
    }
  }
}
