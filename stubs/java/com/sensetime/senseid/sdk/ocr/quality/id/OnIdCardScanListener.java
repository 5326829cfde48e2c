package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: what a scan reports, on the main thread.
 */
public interface OnIdCardScanListener {
  void onInitialized();

  void onOneSideSuccess(IdCardInfo idCardInfo);

  void onNetworkCheckBegin();

  void onFailure(ResultStatus resultStatus, CloudInfo cloudInfo, IdCardInfo idCardInfo);

  void onQualityInfoUpdate(int side, QualityInfo qualityInfo);

  void onSuccess(CloudInfo cloudInfo, IdCardInfo idCardInfo);
}
