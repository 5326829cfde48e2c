package com.sensetime.senseid.sdk.ocr.quality.id;

/**
 * Part of the stand-in for the vendor's ID-card SDK: a native call's code (0 for success) and its
 * result.
 */
final class ApiResult<T> {
  private final int code;
  private final T result;

  ApiResult(int code, T result) {
    this.code = code;
    this.result = result;
  }

  int getCode() {
    return code;
  }

  T getResult() {
    return result;
  }
}
