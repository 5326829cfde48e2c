package com.sensetime.senseid.sdk.ocr.quality.common.network;

import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the vendor's ID-card SDK: one request's outcome. resultStatus is 0 when
 * a reply came, 1 when the request timed out and 2 when it was interrupted; the HTTP status is -1
 * without a reply. Header names are kept in lower case.
 */
public class HttpResult {
  private final int resultStatus;
  private final int httpStatusCode;
  private final String resultData;
  private final Map<String, String> headers;

  public HttpResult(int resultStatus, int httpStatusCode, String resultData, Map<String, String> headers) {
    this.resultStatus = resultStatus;
    this.httpStatusCode = httpStatusCode;
    this.resultData = resultData;
    this.headers = headers;
  }

  protected HttpResult(HttpResult other) {
    this(other.resultStatus, other.httpStatusCode, other.resultData, other.headers);
  }

  public int getResultStatus() {
    return resultStatus;
  }

  public int getHttpStatusCode() {
    return httpStatusCode;
  }

  public String getResultData() {
    return resultData;
  }

  /**
   * All reply headers; their text reads name=value, as the reply check expects.
   */
  public Object getHeader() {
    return headers;
  }

  public String getHeaderField(String name) {
    return headers.get(name.toLowerCase(Locale.ROOT));
  }
}
