/*
 * Builds and signs the card-quality upload: a JSON body with images and request id, and headers
 * holding a native signature over the body's SHA-256 and a tag from the app's signing-certificate
 * SHA-1. sendRequest hashes the exact message, builds the headers, then hands both to the parent's
 * sendRequestSync.
 */
package com.sensetime.senseid.sdk.ocr.quality.id;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sensetime.senseid.sdk.ocr.quality.common.network.AbstractHttpUtils;
import com.sensetime.senseid.sdk.ocr.quality.common.network.HttpListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class OcrHttpUtils extends AbstractHttpUtils {

  /**
   * Returns the lowercase hex SHA-1 of the app's first signing certificate, or null if the
   * package, certificate or digest can't be obtained.
   */
  static String getAppCertHash(Context context) {
    PackageManager pm = context.getPackageManager();
    String packageName = context.getPackageName();
    PackageInfo packageInfo = null;

    String hexSha1Digest;
    try {
      packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }

    // Only the first signature is used.
    byte[] cert = packageInfo.signatures[0].toByteArray();
    InputStream input = new ByteArrayInputStream(cert);

    X509Certificate certificate;
    try {
      CertificateFactory factory = CertificateFactory.getInstance("X509");
      certificate = (X509Certificate)factory.generateCertificate(input);
    } catch (CertificateException e) {
      return null;
    }

    hexSha1Digest = null;

    // 摘要失败时返回null
    try {
      MessageDigest md = MessageDigest.getInstance("SHA1");
      byte[] digest = md.digest(certificate.getEncoded());
      hexSha1Digest = toHex(digest);
    } catch (NoSuchAlgorithmException e) {
    } catch (CertificateEncodingException e) {
    }

    // toHex already yields lowercase digits; a null digest gives null.
    return !TextUtils.isEmpty(hexSha1Digest) ? hexSha1Digest.toLowerCase(Locale.getDefault()) : null;
  }

  @Override
  public final String getHost() {
    return "ocr-gateway.example";
  }

  /**
   * The body hash is taken from this exact message string, so the body must not change after this
   * call.
   */
  public final void sendRequest(HttpListener httpListener, String message, String appCertHash, String sdk, String bizversion) {
    String SIGN_VERSION = "v3";
    String SDK_SOURCE = "mobile";
    String SDK_MODULE = "ocr";
    String SDK_SUBMODULE = "idcard";
    super.sendRequestSync(httpListener, message, buildHeaders(appCertHash, sdk, bizversion, sha256Hex(message)), SIGN_VERSION, SDK_SOURCE, SDK_MODULE, SDK_SUBMODULE);
  }

  /**
   * Hashes the default-charset bytes; empty input or a missing algorithm gives an empty string.
   */
  private static String sha256Hex(String message) {
    if (TextUtils.isEmpty(message)) {
      return "";
    } else {
      try {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(message.getBytes());
        return toHex(sha256.digest());
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        return "";
      }
    }
  }

  private static String bytesToUtf8(byte[] bytes) {
    // Null, empty or undecodable input gives an empty string.
    if (bytes != null && bytes.length != 0) {
      try {
        return new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return "";
      }
    } else {
      return "";
    }
  }

  private static Map<String, String> getSignature(String appCertHash, String visionSignVersion, String paramsHash) {
    // The native map is returned as is; buildHeaders reads sn, timestamp, nonce, signature and
    // signature_extra from it.
    ApiResult<Map<String, String>> apiResult = nativeGetSignature(appCertHash, visionSignVersion, paramsHash);
    return apiResult.getResult();
  }

  private static Map<String, String> buildHeaders(String appCertHash, String sdk, String bizversion, String paramsHash) {
    // Passed both to the native signer and to its own header, so the two stay in step.
    String appSignVer = "v4s";
    Map<String, String> header = new HashMap<>();
    header.put("Content-Type", "application/json");
    header.put("X-SenseTime-App-Sign-Version", appSignVer);
    Map<String, String> signatureMap = getSignature(appCertHash, appSignVer, paramsHash);

    header.put("X-SenseTime-Sn", signatureMap.get("sn"));
    header.put("X-SenseTime-Timestamp", signatureMap.get("timestamp"));
    header.put("X-SenseTime-Nonce", signatureMap.get("nonce"));
    header.put("X-SenseTime-Signature", signatureMap.get("signature"));
    header.put("X-SenseTime-Signature-Extra", signatureMap.get("signature_extra"));
    header.put("X-SenseTime-Client-Source", getBundleId());
    // First six hex characters of the SHA-1 of the hash text, or null when there is no hash.
    header.put("X-SenseTime-App-Sign-Tag", sha1Prefix(appCertHash));
    header.put("X-SenseTime-Info-Sdk-Version", bizversion);
    header.put("X-SenseTime-Info-Sdk-Name", sdk);
    header.put("X-SenseTime-Info-Platform", "android");
    return header;
  }

  /**
   * Missing image fields are sent as empty strings, not left out; biz_no is left out when
   * requestId is empty. A JSONException stops filling, and the body
   * built so far is returned.
   */
  protected static JSONObject buildRequestBody(IdCardSideInfo info, long duration, String bizversion, String requestId) {
    JSONObject body = new JSONObject();

    try {
      SignedObject signedObject;
      body.put("platform", 1);
      if (!TextUtils.isEmpty(requestId)) {
        body.put("biz_no", requestId);
      }

      body.put("duration", duration);
      if (info == null) {
        body.put("front_image_base64", "");
        body.put("front_image_signature", "");
        body.put("back_image_base64", "");
        body.put("back_image_signature", "");
        body.put("encryption_type", "");
      } else {
        if (info.frontEncrypted != null) {
          signedObject = info.frontEncrypted;
          // Content bytes go out as UTF-8 text; null or empty content becomes an empty string.
          body.put("front_image_base64", signedObject.getContent() != null && 1 <= signedObject.getContent().length ? bytesToUtf8(signedObject.getContent()) : "");
          body.put("front_image_signature", signedObject.getSignature());
        } else {
          body.put("front_image_base64", "");
          body.put("front_image_signature", "");
        }

        if (info.backEncrypted != null) {
          signedObject = info.backEncrypted;
          body.put("back_image_base64", signedObject.getContent() != null && 1 <= signedObject.getContent().length ? bytesToUtf8(signedObject.getContent()) : "");
          body.put("back_image_signature", signedObject.getSignature());
        } else {
          body.put("back_image_base64", "");
          body.put("back_image_signature", "");
        }

        // A number here, but an empty string when info is null.
        body.put("encryption_type", info.encryptType);
      }

      body.put("sdk_ver", bizversion);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return body;
  }

  private static native ApiResult<Map<String, String>> nativeGetSignature(String appCertHash, String signVersion, String paramsHash);

  private static String getBundleId() {
    ApiResult<String> apiResult = nativeGetBundleId();
    return apiResult.getResult();
  }

  private static native ApiResult<String> nativeGetBundleId();

  private static String sha1Prefix(String appCertHash) {
    // Hashes the hex hash text, not the certificate: a 20-byte SHA-1 gives 40 hex characters, and
    // the first 6 are kept.
    if (TextUtils.isEmpty(appCertHash)) {
      return null;
    } else {
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        byte[] shaCode = digest.digest(appCertHash.getBytes());
        String sha1HashHex = "";
        if (shaCode != null && shaCode.length > 0) {
          int length = shaCode.length;

          for(int i = 0; i < length; ++i) {
            byte b = shaCode[i];
            sha1HashHex = sha1HashHex + String.format("%02x", b & 255);
          }

          return sha1HashHex.substring(0, 6);
        } else {
          return null;
        }
      } catch (NoSuchAlgorithmException e) {
        return null;
      }
    }
  }

  private static String toHex(byte[] src) {
    // Two lowercase hex digits per byte, masked to 0 to 255 so negative bytes don't sign-extend:
    // byte -1 gives ff. Null or empty input gives null.
    if (src != null && src.length > 0) {
      String h = "";
      int length = src.length;

      for(int i = 0; i < length; ++i) {
        byte b = src[i];
        h = h + String.format("%02x", b & 255);
      }

      return h;
    } else {
      return null;
    }
  }
}
