/*
 * Scores camera frames per card side and, once a frame passes, ends native detection, gathers
 * plain, detail and encrypted images for one or both sides, and posts them in one signed request.
 * A frame passes when qualityInfoCallback returns 1; the checker's onResult then either stores it
 * as the first side and restarts checking on the other side, or calls processCapture. The reply is
 * mapped to a ResultCode, then its biz_no must match the generated request id and the native layer
 * must accept headers and body before onSuccess fires. pendingSideInfo, oneSideVerified and
 * startTime carry the first side between the two checks, and reset clears them.
 */
package com.sensetime.senseid.sdk.ocr.quality.id;

import android.content.Context;
import android.text.TextUtils;

import com.sensetime.senseid.sdk.ocr.quality.common.network.HttpListener;
import com.sensetime.senseid.sdk.ocr.quality.common.network.HttpResult;
import com.sensetime.senseid.sdk.ocr.quality.common.type.ResultCode;
import com.sensetime.senseid.sdk.ocr.quality.common.util.JsonparseUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Drives one card capture: per-frame quality gating, image collection from the native layer, and
 * one upload whose reply must pass several checks before onSuccess. state is 0 after the native
 * libraries load and -1 if they did not or finishDetect failed. isReady needs 3, and finishDetect
 * moves 3 to 4.
 */
final class IdCardLibrary {
  /**
   * In the code here, only the constructor and finishDetect write this; isReady and finishDetect
   * read it.
   */
  int state;

  private final OcrHttpUtils httpUtils;
  IdCardNative idCardNative;
  OnIdCardScanListener listener;
  /**
   * True from beginNetworkCheck until the upload listener's onFinished runs, whatever the outcome.
   */
  boolean networkChecking;
  /**
   * Set when a two-side capture fails after the first side and that side's images were still
   * collected.
   */
  boolean oneSideVerified;
  /**
   * First side that passed in a two-side capture; non-null means the next passing frame completes
   * the pair.
   */
  IdCardSideInfo pendingSideInfo;
  /**
   * Elapsed time of the first side's check, added to the second side's duration on upload.
   */
  private long startTime;
  QualityChecker qualityChecker;
  DetectConfig detectConfig;
  private static boolean nativeLoaded;
  Context context;
  static  {
    // Both libraries must load; if the second fails after the first loaded, nativeLoaded stays
    // false and every instance starts in state -1.
    try {
      System.loadLibrary("stidocr_frame");
      System.loadLibrary("stidocr_quality_jni");
      nativeLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      nativeLoaded = false;
      e.printStackTrace();
    }
  }

  IdCardLibrary() {
    this.httpUtils = new OcrHttpUtils();
    this.startTime = 0L;
    //判断 so文件是否加载成功
    this.state = nativeLoaded ? 0 : -1;
  }

  /**
   * Reads three native image lists in order and stops at the first nonzero code, returning
   * STID_E_SIGN_FAILED with that code as text, so no target is filled on failure. Either target
   * may be null; when both are given each gets the same lists, filtered by its own side.
   */
  private ResultStatus collectImageResults(IdCardSideInfo pendingSideInfo, IdCardSideInfo info) {
    ApiResult<ArrayList<ImageResult>> images = idCardNative.getImages();
    if (images.getCode() != 0) {
      return new ResultStatus(ResultCode.STID_E_SIGN_FAILED, String.valueOf(images.getCode()));
    } else {
      ApiResult<ArrayList<ImageResult>> detailImages = idCardNative.getDetailImages();
      if (detailImages.getCode() != 0) {
        return new ResultStatus(ResultCode.STID_E_SIGN_FAILED, String.valueOf(detailImages.getCode()));
      } else {
        ApiResult<ArrayList<ImageResult>> encryptedImages = idCardNative.getEncryptedImages();
        if (encryptedImages.getCode() != 0) {
          return new ResultStatus(ResultCode.STID_E_SIGN_FAILED, String.valueOf(encryptedImages.getCode()));
        } else {
          if (pendingSideInfo != null) {
            pendingSideInfo.collectImages(images.getResult(), detailImages.getResult(), encryptedImages.getResult());
          }

          if (info != null) {
            info.collectImages(images.getResult(), detailImages.getResult(), encryptedImages.getResult());
          }

          return new ResultStatus(ResultCode.OK, "");
        }
      }
    }
  }

  /**
   * Runs once a frame has passed the quality check. finishDetect must succeed first; it moves state
   * from 3 to 4, so later frames and results are ignored. For two sides the duration adds the
   * first side's time, e.g. 1200 + 800 = 2000 ms.
   */
  private void processCapture(long elapsedTime, IdCardSideInfo info) {
    ResultStatus r = finishDetect();
    if (r.getResultCode() != ResultCode.OK) {
      reportStatus(r);
    } else {
      // True only in two-side mode before any partial failure; after one, oneSideVerified is set
      // and pendingSideInfo already holds its images.
      boolean twoSides = this.detectConfig.type == 2 && !this.oneSideVerified;
      ResultStatus collectStatus = this.collectImageResults(twoSides ? this.pendingSideInfo : null, info);
      if (collectStatus.getResultCode() != ResultCode.OK) {
        if (twoSides) {
          // A failed collection drops the pending side, so the next capture begins again from the
          // first side.
          this.reset();
        }

        this.reportStatus(collectStatus);
      } else {
        // Type 1 uploads the single side; any other type merges pendingSideInfo and info into one
        // object with both sides, which needs pendingSideInfo non-null.
        if (this.detectConfig.type == 1) {
          this.uploadToCloud(info, elapsedTime);
        } else {
          this.uploadToCloud(new IdCardSideInfo(this.pendingSideInfo, info), elapsedTime + this.startTime);
        }

        // Pending state is cleared once uploadToCloud returns; the reply listener keeps its own
        // reference to info.
        this.reset();
      }
    }
  }

  private void notifyFailure(ResultStatus status, CloudInfo cloudInfo, IdCardInfo idCardInfo) {
    // With no listener the failure is dropped.
    if (this.listener != null) {
      this.listener.onFailure(status, cloudInfo, idCardInfo);
    }

  }

  private void uploadToCloud(IdCardSideInfo info, long duration) {
    this.beginNetworkCheck();
    // A random UUID without dashes, 32 hex characters, that the reply must echo back as biz_no.
    String reqId = UUID.randomUUID().toString().replace("-", "");
    HttpListener httpListener = new HttpListener() {
      @Override
      public final void onFinished(HttpResult httpResult) {
        // Cleared first so every outcome below ends the network check.
        IdCardLibrary.this.networkChecking = false;

        if (httpResult == null) {
          IdCardLibrary.this.notifyFailure(
              new ResultStatus(ResultCode.STID_E_SERVER_ACCESS, "httpResult is null"),
              new CloudInfo("", -1, -1),
              new IdCardInfo(info, ""));
        } else {
          ServerResponse result = new ServerResponse(httpResult);
          ResultCode resultCode;
          // Transport status 1 and 2 override the HTTP code; otherwise 200 maps to OK, 400 to
          // detect-fail, 408 to timeout and anything else to access error.
          if (result.serverResult != null) {
            if (1 == result.serverResult.getResultStatus()) {
              resultCode = ResultCode.STID_E_SERVER_TIMEOUT;
            } else if (2 == result.serverResult.getResultStatus()) {
              resultCode = ResultCode.STID_E_SERVER_ACCESS;
            } else {
              switch(result.serverResult.getHttpStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                  resultCode = ResultCode.OK;
                  break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                  resultCode = ResultCode.STID_E_SERVER_DETECT_FAIL;
                  break;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                  resultCode = ResultCode.STID_E_SERVER_TIMEOUT;
                  break;
                default:
                  resultCode = ResultCode.STID_E_SERVER_ACCESS;
              }
            }
          } else {
            resultCode = ResultCode.STID_E_SERVER_ACCESS;
          }

          // Stays -1 when the body is empty or has no integer code field.
          int code = -1;
          if (result.serverResult != null && !TextUtils.isEmpty(result.serverResult.getResultData())) {
            code = JsonparseUtil.optInt(result.serverResult.getResultData(), "code", -1);
          }

          CloudInfo cloudInfo = new CloudInfo(httpResult.getHeaderField("x-request-id"), httpResult.getHttpStatusCode(), code);
          IdCardInfo cardInfo = new IdCardInfo(info, "");
          // An empty body fails even with HTTP 200: OK becomes STID_E_SERVER_ACCESS, any other
          // code is kept.
          if (TextUtils.isEmpty(httpResult.getResultData())) {
            ResultStatus status = new ResultStatus(resultCode == ResultCode.OK ? ResultCode.STID_E_SERVER_ACCESS : resultCode, "httpResult data is null");
            IdCardLibrary.this.notifyFailure(status, cloudInfo, cardInfo);
            return;
          }

          if (ResultCode.OK != resultCode) {

            ResultStatus status = new ResultStatus(resultCode, "");
            IdCardLibrary.this.notifyFailure(status, cloudInfo, cardInfo);
            return;
          }
          //判断请求id是否一致
          if (!reqId.equals(JsonparseUtil.optString(httpResult.getResultData(), "biz_no"))) {
            ResultStatus status = new ResultStatus(ResultCode.STID_E_UNTRUSTED_RESULT, "request invalid");
            IdCardLibrary.this.notifyFailure(status, cloudInfo, cardInfo);
            return;
          }

          // The native check gets the headers as one string and the trimmed body; its result
          // string becomes the card result on success.
          ApiResult<String> checkResult = idCardNative.nativeCheckResponse(httpResult.getHeader().toString(), httpResult.getResultData().trim());
          if (checkResult.getCode() != 0) {
            ResultStatus status = new ResultStatus(ResultCode.STID_E_UNTRUSTED_RESULT, String.valueOf(checkResult.getCode()));
            IdCardLibrary.this.notifyFailure(status, cloudInfo, cardInfo);
            return;
          }

          cardInfo.setResult(checkResult.getResult());
          if (listener != null) {
            listener.onSuccess(cloudInfo, cardInfo);
          }

        }
      }
    };
    // Null when the package or certificate can't be read; it is passed on unchanged.
    String hash = OcrHttpUtils.getAppCertHash(this.context);
    JSONObject body = OcrHttpUtils.buildRequestBody(info, duration, "2.0.1", reqId);
    this.httpUtils.sendRequest(httpListener, body.toString(), hash, "senseid_card_quality", "2.0.1");
  }

  private void beginNetworkCheck() {
    this.networkChecking = true;
    if (this.listener != null) {
      this.listener.onNetworkCheckBegin();
    }

  }

  //返回1表示当前帧质量合格
  private int qualityInfoCallback(final DetectResult result) {
    // Returns 0 with no checker, outside state 3, on a null result, or once the checker has
    // finished.
    if (this.qualityChecker != null) {
      if (!this.isReady()) {
        return 0;
      } else if (result == null) {
        return 0;
      } else {
        QualityChecker checker = this.qualityChecker;
        if (!checker.finished) {
          // An IOException while parsing the quality JSON becomes IllegalArgumentException, which
          // is not caught here.
          IdCardSideInfo info = new IdCardSideInfo(result.getResultData(), result.getImageType());
          // A checker bound to side 1 accepts only front frames and one bound to side 2 only back
          // frames; a checker with any other side accepts any frame.
          if (checker.side != 1 || info.side == 1) {
            if (checker.side == 2 && info.side != 2) {
              return 0;
            } else {
              if (checker.callback != null) {
                QualityInfo sideQuality;
                if (info.side == 1) {
                  sideQuality = info.frontQuality;
                } else if (info.side == 2) {
                  sideQuality = info.backQuality;
                } else {
                  sideQuality = null;
                }

                // A frame with no scores for its side, such as side -1, is still reported, as all
                // zeros.
                if (sideQuality == null) {
                  sideQuality = new QualityInfo(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                }

                checker.callback.onQualityInfoUpdate(info.side, sideQuality);
              }

              // Passes only if each defect score is strictly below its configured limit, normal is
              // strictly above its limit and the side's flag is 0; e.g. blurry 0.3 against a limit
              // of 0.3 fails. A side other than 1 or 2 never passes.
              boolean passed = info.side == 1 ? info.frontQuality != null && info.frontQuality.getIncomplete() < checker.config.incomplete && info.frontQuality.getHighLight() < checker.config.highLight && info.frontQuality.getDimLight() < checker.config.dimLight && info.frontQuality.getBlurry() < checker.config.blurry && info.frontQuality.getOccluded() < checker.config.occluded && info.frontQuality.getNormal() > checker.config.normal && info.frontFlag == 0 : info.side == 2 && info.backQuality != null && info.backQuality.getIncomplete() < checker.config.incomplete && info.backQuality.getHighLight() < checker.config.highLight && info.backQuality.getDimLight() < checker.config.dimLight && info.backQuality.getBlurry() < checker.config.blurry && info.backQuality.getOccluded() < checker.config.occluded && info.backQuality.getNormal() > checker.config.normal && info.backFlag == 0;
              if (passed) {
                return 1;
              } else {
                return 0;
              }
            }
          } else {
            return 0;
          }
        } else {
          return 0;
        }
      }
    } else {
      return 0;
    }
  }

  final void reportStatus(ResultStatus status) {
    // Failures sent this way carry an empty request id, -1 codes and no card info.
    this.notifyFailure(status, new CloudInfo("", -1, -1), null);
  }

  /**
   * With switchMode the check moves to the side opposite the pending one: front pending gives side
   * 2, back pending gives side 1. pendingSideInfo must then be non-null. Any earlier checker is
   * replaced.
   */
  final void startQualityCheck(boolean switchMode) {
    // Without switchMode the configured side is used as given.
    int side = this.detectConfig.side;
    if (switchMode) {
      if (this.pendingSideInfo.side == 1) {
        side = 2;
      }

      if (this.pendingSideInfo.side == 2) {
        side = 1;
      }
    }

    this.qualityChecker = new QualityChecker(side, this.idCardNative, this.detectConfig, new QualityChecker.Callback() {
      @Override
      public final void onQualityInfoUpdate(int side, QualityInfo qualityInfo) {
        if (IdCardLibrary.this.listener != null) {
          IdCardLibrary.this.listener.onQualityInfoUpdate(side, qualityInfo);
        }

      }

      @Override
      public final void onResult(ResultStatus status, IdCardSideInfo info) {
        // Results arriving after finishDetect has left state 3 are dropped.
        if (!IdCardLibrary.this.isReady()) {
          return;
        }
        if (status.getResultCode() != ResultCode.OK) {
          // Detection is ended first; its own status is ignored and the checker's status is
          // reported.
          IdCardLibrary.this.finishDetect();
          if (1 == detectConfig.type) {
            IdCardLibrary.this.reportStatus(status);
            return;
          } else if (pendingSideInfo != null && !oneSideVerified) {
            ResultStatus r = collectImageResults(pendingSideInfo, null);
            if (r.getResultCode() == ResultCode.OK) {
              oneSideVerified = true;
            } else {
              reset();
            }
          }
          IdCardLibrary.this.reportStatus(status);
        } else {
          //1代表配置的是单面检测
          if (1 == detectConfig.type || pendingSideInfo != null) {
            processCapture(qualityChecker.getElapsedTime(), info);
          } else {
            // Must be set before startQualityCheck(true), which reads its side to pick the
            // opposite one.
            pendingSideInfo = info;
            startTime = qualityChecker.getElapsedTime();

            if (listener != null) {
              listener.onOneSideSuccess(new IdCardInfo(info, null));
            }

            //当前已经检测到一面，切换到另一面继续检测
            startQualityCheck(true);
          }

        }
      }
    });
  }

  final boolean isReady() {
    return this.state == 3;
  }

  final ResultStatus finishDetect() {
    // Only valid in state 3; any pending HTTP request is cancelled before native detection is
    // closed. A native error sets state -1, so isReady stays false and later calls return the
    // wrong-state code.
    if (this.state != 3) {
      return new ResultStatus(ResultCode.STID_E_CALL_API_IN_WRONG_STATE, "");
    } else {
      this.httpUtils.cancel();
      ApiResult rs = this.idCardNative.finishDetect();
      if (rs.getCode() == 0) {
        this.state = 4;
        return new ResultStatus(ResultCode.OK, "");
      } else {
        this.state = -1;
        return new ResultStatus(ResultCode.STID_E_DETECT_FAIL, String.valueOf(rs.getCode()));
      }
    }
  }

  final void reset() {
    // Clears only the two-side carry-over; state, the checker and the listener are untouched.
    this.pendingSideInfo = null;
    this.oneSideVerified = false;
    this.startTime = 0L;
  }
}
