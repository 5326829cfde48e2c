package com.sensetime.senseid.sdk.ocr.quality.id;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.sensetime.senseid.sdk.ocr.quality.common.network.AbstractHttpUtils;
import com.sensetime.senseid.sdk.ocr.quality.common.type.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's native ID-card engine, whose libraries can't be had here (its JNI
 * part is stubs/native/senseid_stand_in.c). The frame check is plain: the scores come from the
 * NV21 frame's luma, the side is the one being scanned, and the library's qualityInfoCallback
 * decides through the native layer whether the frame passes. A passing frame is kept for its side
 * and the images are made from it: the upright frame (original), its card area (detail) and the
 * frame's own bytes as the upload content (not encrypted, type 0). The licence check always
 * refuses.
 */
final class IdCardNative {
  private final IdCardLibrary library;
  private final Capture[] captured = new Capture[3];

  IdCardNative(IdCardLibrary library) {
    this.library = library;
  }

  /**
   * A missing or empty licence file gives STID_E_LICENSE_FILE_NOT_FOUND; every licence is refused.
   */
  static ResultCode checkLicense(String licensePath) {
    if (TextUtils.isEmpty(licensePath) || new File(licensePath).length() == 0) {
      return ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
    }
    return ResultCode.STID_E_LICENSE_INVALID;
  }

  /**
   * Scores one frame for the side and, when it passes, keeps it. Returns the frame's result if it
   * passed, else null.
   */
  DetectResult checkFrame(byte[] data, int width, int height, Rect rect, int rotation, int side) {
    int pixels = width * height;
    int luma = Math.min(data.length, pixels);
    int bright = 0;
    int dark = 0;
    int black = 0;
    long edges = 0;
    for (int i = 0; i < luma; i++) {
      int y = data[i] & 255;
      if (y >= 240) {
        bright++;
      } else if (y == 0) {
        black++;
      } else if (y <= 30) {
        dark++;
      }
      if (i > 0) {
        edges += Math.abs(y - (data[i - 1] & 255));
      }
    }
    float n = Math.max(luma, 1);
    float incomplete = Math.max(0f, 1f - data.length / (pixels * 1.5f));
    float highLight = bright / n;
    float dimLight = dark / n;
    float occluded = black / n;
    float blurry = 1f - Math.min(1f, edges / n / 16f);
    float normal = 1f - Math.max(Math.max(incomplete, highLight), Math.max(Math.max(dimLight, occluded), blurry));
    JSONObject quality = new JSONObject();
    try {
      quality.put("side", side == 2 ? "back" : "front");
      quality.put("incomplete", incomplete);
      quality.put("high_light", highLight);
      quality.put("dim_light", dimLight);
      quality.put("blurry", blurry);
      quality.put("occluded", occluded);
      quality.put("normal", normal);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    DetectResult result = new DetectResult(quality.toString(), 0);
    if (nativeQualityInfoCallback(library, result) != 1) {
      return null;
    }
    captured[side] = new Capture(data.clone(), width, height, rect, rotation);
    return result;
  }

  /** The native layer's per-frame callback: calls library.qualityInfoCallback(result). */
  private native int nativeQualityInfoCallback(IdCardLibrary library, DetectResult result);

  ApiResult<ArrayList<ImageResult>> getImages() {
    return images(0);
  }

  ApiResult<ArrayList<ImageResult>> getDetailImages() {
    return images(1);
  }

  ApiResult<ArrayList<ImageResult>> getEncryptedImages() {
    return images(2);
  }

  /** kind 0: the upright frame as JPEG, 1: its card area, 2: the frame's bytes. -1 if none kept. */
  private ApiResult<ArrayList<ImageResult>> images(int kind) {
    ArrayList<ImageResult> list = new ArrayList<>();
    for (int side = 1; side <= 2; side++) {
      Capture c = captured[side];
      if (c != null) {
        byte[] content = kind == 2 ? c.data : c.jpeg(kind == 1);
        list.add(new ImageResult(side, new SignedObject(content, AbstractHttpUtils.sha256Hex(content)), 0));
      }
    }
    return new ApiResult<>(list.isEmpty() ? -1 : 0, list);
  }

  /**
   * The gateway's reply is accepted only with its signature; the result is the reply's body.
   */
  ApiResult<String> nativeCheckResponse(String header, String body) {
    return AbstractHttpUtils.isSignedReply(header, body) ? new ApiResult<>(0, body) : new ApiResult<String>(-1, null);
  }

  ApiResult finishDetect() {
    return new ApiResult<>(0, null);
  }

  /** OcrHttpUtils.nativeGetSignature: the request's signature headers, from its arguments. */
  static ApiResult<Map<String, String>> getSignature(String appCertHash, String signVersion, String paramsHash) {
    Map<String, String> signature = new HashMap<>();
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    String nonce = UUID.randomUUID().toString().replace("-", "");
    signature.put("sn", AbstractHttpUtils.sha256Hex(AppUtils.getAppPackageName().getBytes()).substring(0, 16));
    signature.put("timestamp", timestamp);
    signature.put("nonce", nonce);
    signature.put("signature", AbstractHttpUtils.sha256Hex((signVersion + timestamp + nonce + paramsHash + appCertHash).getBytes()));
    signature.put("signature_extra", AbstractHttpUtils.sha256Hex((signVersion + paramsHash).getBytes()));
    return new ApiResult<>(0, signature);
  }

  /** OcrHttpUtils.nativeGetBundleId: the app's package name. */
  static ApiResult<String> getBundleId() {
    return new ApiResult<>(0, AppUtils.getAppPackageName());
  }

  private static final class Capture {
    final byte[] data;
    final int width;
    final int height;
    final Rect rect;
    final int rotation;

    Capture(byte[] data, int width, int height, Rect rect, int rotation) {
      this.data = data;
      this.width = width;
      this.height = height;
      this.rect = rect;
      this.rotation = rotation;
    }

    /** The frame's luma as a grey JPEG, turned upright; only the card area when cropped. */
    byte[] jpeg(boolean cropped) {
      int[] colors = new int[width * height];
      for (int i = 0; i < colors.length && i < data.length; i++) {
        int y = data[i] & 255;
        colors[i] = 0xff000000 | y << 16 | y << 8 | y;
      }
      Bitmap frame = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
      Rect area = cropped && rect != null && !rect.isEmpty() ? rect : new Rect(0, 0, width, height);
      Matrix matrix = new Matrix();
      matrix.postRotate(rotation);
      Bitmap upright = Bitmap.createBitmap(frame, area.left, area.top, area.width(), area.height(), matrix, false);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
      return out.toByteArray();
    }
  }
}
