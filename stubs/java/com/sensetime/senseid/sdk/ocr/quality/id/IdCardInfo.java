package com.sensetime.senseid.sdk.ocr.quality.id;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the vendor's ID-card SDK: a scanned card. Its side and images come from
 * the captured side info, its fields from the checked reply of the OCR gateway (empty until then).
 */
public class IdCardInfo {

  /** How the gateway judged a side's picture. */
  public enum ImageClassify {
    UNKNOWN, NORMAL, PHOTOCOPY
  }

  private final IdCardSideInfo sideInfo;
  private JSONObject result;

  IdCardInfo(IdCardSideInfo sideInfo, String result) {
    this.sideInfo = sideInfo;
    setResult(result);
  }

  void setResult(String result) {
    try {
      this.result = TextUtils.isEmpty(result) ? new JSONObject() : new JSONObject(result);
    } catch (JSONException e) {
      this.result = new JSONObject();
    }
  }

  /** 1 front, 2 back, 0 both, -1 unknown. */
  public int getSide() {
    return sideInfo == null ? -1 : sideInfo.side;
  }

  public String getName() {
    return result.optString("name");
  }

  public String getGender() {
    return result.optString("gender");
  }

  public String getNation() {
    return result.optString("nation");
  }

  public String getYearOfBirth() {
    return result.optString("year");
  }

  public String getMonthOfBirth() {
    return result.optString("month");
  }

  public String getDayOfBirth() {
    return result.optString("day");
  }

  public String getAddress() {
    return result.optString("address");
  }

  public String getNumber() {
    return result.optString("number");
  }

  public String getAuthority() {
    return result.optString("authority");
  }

  public String getTimeLimit() {
    return result.optString("timelimit");
  }

  public ImageClassify getFrontImageClassify() {
    return classify(result.optString("front_classify"));
  }

  public ImageClassify getBackImageClassify() {
    return classify(result.optString("back_classify"));
  }

  private static ImageClassify classify(String name) {
    for (ImageClassify classify : ImageClassify.values()) {
      if (classify.name().equals(name)) {
        return classify;
      }
    }
    return ImageClassify.UNKNOWN;
  }

  public SignedObject getOriginalFrontImage() {
    return sideInfo == null ? null : sideInfo.frontImage;
  }

  public SignedObject getOriginalBackImage() {
    return sideInfo == null ? null : sideInfo.backImage;
  }
}
