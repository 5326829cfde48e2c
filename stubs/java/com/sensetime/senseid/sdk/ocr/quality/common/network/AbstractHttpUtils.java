package com.sensetime.senseid.sdk.ocr.quality.common.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor SDK's HTTP layer (the vendor's servers can't be had here). A request is
 * a JSON POST to https://getHost()/signVersion/sdkSource/module/subModule; the system property
 * senseid.http.base (for instance http://127.0.0.1:8080) points every request at another server
 * instead, and senseid.http.timeout sets the time-out in milliseconds (10000 unless set). The
 * request runs on a worker thread and its outcome reaches the listener on the main thread, unless
 * cancel() came first. Status 1 is a time-out, 2 a request broken off without a reply. Replies
 * are signed: the server sends the SHA-256 of the body in the
 * x-response-signature header.
 */
public abstract class AbstractHttpUtils {
  public static final String BASE_URL_PROPERTY = "senseid.http.base";
  public static final String TIMEOUT_PROPERTY = "senseid.http.timeout";
  public static final String SIGNATURE_HEADER = "x-response-signature";

  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile int cancelCount;

  public abstract String getHost();

  protected void sendRequestSync(final HttpListener listener, final String body, final Map<String, String> headers,
      String signVersion, String sdkSource, String module, String subModule) {
    final String url = System.getProperty(BASE_URL_PROPERTY, "https://" + getHost())
        + "/" + signVersion + "/" + sdkSource + "/" + module + "/" + subModule;
    final int cancelled = cancelCount;
    EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        final HttpResult result = post(url, body, headers);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (cancelled == cancelCount && listener != null) {
              listener.onFinished(result);
            }
          }
        });
      }
    });
  }

  private HttpResult post(String url, String body, Map<String, String> headers) {
    int timeout = Integer.getInteger(TIMEOUT_PROPERTY, 10000);
    HttpURLConnection c = null;
    try {
      c = (HttpURLConnection) new URL(url).openConnection();
      c.setConnectTimeout(timeout);
      c.setReadTimeout(timeout);
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        if (header.getValue() != null) {
          c.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      int status = c.getResponseCode();
      InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      if (in != null) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          data.write(buffer, 0, n);
        }
        in.close();
      }
      Map<String, String> replyHeaders = new TreeMap<>();
      for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
        if (header.getKey() != null) {
          replyHeaders.put(header.getKey().toLowerCase(Locale.ROOT), String.join(",", header.getValue()));
        }
      }
      return new HttpResult(0, status, data.toString("UTF-8"), replyHeaders);
    } catch (SocketTimeoutException e) {
      return new HttpResult(1, -1, null, Collections.<String, String>emptyMap());
    } catch (IOException e) {
      return new HttpResult(2, -1, null, Collections.<String, String>emptyMap());
    } finally {
      if (c != null) {
        c.disconnect();
      }
    }
  }

  /**
   * Drops the outcome of every request sent so far.
   */
  public void cancel() {
    cancelCount++;
  }

  /**
   * Lowercase hex SHA-256; a reply's signature is this of its UTF-8 body.
   */
  public static String sha256Hex(byte[] bytes) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
        hex.append(String.format("%02x", b & 255));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * True when the reply's header text carries the signature of its body.
   */
  public static boolean isSignedReply(String header, String body) {
    return header != null && body != null && header.contains(SIGNATURE_HEADER + "=" + sha256Hex(body.getBytes(StandardCharsets.UTF_8)));
  }
}
