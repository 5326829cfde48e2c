/*
 * Runs interactive liveness detection with online verification. When local detection succeeds,
 * processDetectResult posts the signed detection data in a liveness-id request. If that reply is
 * trusted, a second anti-hack request follows, and its hackness score decides success or failure.
 * Each reply is screened in a fixed order: first its HTTP outcome through HttpResultWrapper, then
 * checkCloudResult, which needs the echoed biz_no to match a fresh UUID and the native check to
 * return code 0. Results reach the app only through mListenerWrap, and success or failure payloads
 * are delivered only when its listener is an OnAdvancedLivenessListener.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.sensetime.senseid.sdk.liveness.interactive.common.HandleResult;
import com.sensetime.senseid.sdk.liveness.interactive.common.network.HttpListener;
import com.sensetime.senseid.sdk.liveness.interactive.common.network.HttpResult;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ModelType;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.interactive.common.util.JsonparseUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class OnlineInteractiveLivenessLibrary extends AbstractInteractiveLivenessLibrary {

    /**
     * Every callback goes through this wrapper; when it is null, callbacks are silently dropped.
     * releaseReferences clears it.
     */
    private LivenessListenerWrap mListenerWrap;

    /**
     * A new instance is created for each detect result. stopDetection and releaseReferences cancel
     * it and set it to null, and the liveness-id reply handler checks for that null before sending
     * the anti-hack request.
     */
    private InteractiveLivenessHttpUtils mHttpUtils = null;
    /**
     * Set in init and needed by getCertificateSha1Fingerprint; it is null if init received a null
     * context.
     */
    private Context mApplicationContext = null;

    /**
     * Builds lowercase two-digit hex with no separators, so bytes {0x0A, 0xFF} give "0aff".
     * Masking with 0xFF stops negative bytes from sign-extending into "ffffff0a". Null or empty
     * input returns null.
     */
    private String byte2HexFormatted(byte[] arr) {
        if (arr == null || arr.length <= 0) {
            return null;
        }
        String str = "";
        for (int i = 0, arrLength = arr.length; i < arrLength; i++) {
            byte b = arr[i];
            String hex = Integer.toHexString(b & 0xFF);
            // Pads single-digit values such as "a" to "0a" so every byte takes exactly two
            // characters.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            str = str + hex;
        }
        return str;
    }

    /**
     * Returns 0 for a trusted reply, 3 when there is no reply or its body is empty, 1 when the
     * body's biz_no differs from localBizNo (a missing field counts as different), and 2 when the
     * native check returns null or a nonzero code. The empty-body test must come first because the
     * later steps read the body. localBizNo must be non-null because equals is called on it.
     */
    private int checkCloudResult(HttpResult httpResult, String localBizNo) {
        if (httpResult == null || TextUtils.isEmpty(httpResult.getResultData())) {
            return 3;
        }

        String cloudBizNo = JsonparseUtil.optString(httpResult.getResultData(), "biz_no");
        if (!localBizNo.equals(cloudBizNo)) {
            return 1;
        }

        // Receives the header map's string form and the trimmed body; only a result with code 0
        // lets the reply count as trusted.
        ApiResult res = na6453be5c97c0ea7711fbe6(httpResult.getHeader().toString(),
                httpResult.getResultData().trim());
        if (res == null || res.getCode() != 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Turns a nonzero checkCloudResult code into a failure callback. Codes 1 and 2 with a reply
     * give STID_E_UNTRUSTED_RESULT along with the HTTP status, the cloud "code" field and
     * x-request-id. Code 3, or a null reply, gives STID_E_SERVER_ACCESS with -1 codes and an empty
     * request id. Any other code with a reply reports nothing, and 0 is rejected because it means
     * the reply was trusted.
     */
    private void dealUntrustedResult(int checkCode, HttpResult httpResult, DetectResult detectResult,
                                     List<SignedObject> advancedResult) {
        if (checkCode == 0) {
            throw new IllegalArgumentException("Confidence invalid.");
        }
        // detectResult may be null, in which case the protobuf and frames passed on are null.
        SignedObject protobuf = detectResult == null ? null : detectResult.protobuf;
        List<VerifiedFrame> frames = detectResult == null ? null : detectResult.frameList;
        ResultCode resultCode;
        int httpCode;
        int logicCode;
        String xRequestId;
        if (httpResult != null) {
            HttpResultWrapper resultWrapper = new HttpResultWrapper(httpResult);
            xRequestId = httpResult.getHeaderField("x-request-id");
            if (checkCode == 1 || checkCode == 2) {
                resultCode = ResultCode.STID_E_UNTRUSTED_RESULT;
                httpCode = httpResult.getHttpStatusCode();
                logicCode = resultWrapper.getCloudInternalCode();
                notifyFailure(resultCode, protobuf, frames, advancedResult, xRequestId, httpCode, logicCode);
                return;
            }
            // Other nonzero codes with a reply end here without any callback.
            if (checkCode != 3) {
                return;
            }
        }

        // 没有解析出网络访问结果
        resultCode = ResultCode.STID_E_SERVER_ACCESS;
        // Reached for code 3 or a null reply; -1 and an empty request id mark the server codes as
        // unavailable.
        httpCode = -1;
        logicCode = -1;
        xRequestId = "";
        notifyFailure(resultCode, protobuf, frames, advancedResult, xRequestId, httpCode, logicCode);
    }

    /**
     * Returns the SHA-1 of the app's first signing certificate as 40 lowercase hex characters;
     * both requests send this value. It returns null when the package is not found or the
     * certificate cannot be parsed. The hex stays null if the digest or re-encoding throws. It
     * needs mApplicationContext to be set, so init must have received a context.
     */
    private String getCertificateSha1Fingerprint() {
        PackageManager packageManager = mApplicationContext.getPackageManager();

        //获取包名，如果清单文件修改了包名，必须是修改后的包名
        String packname = mApplicationContext.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packname, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {

            return null;
        }
        Signature[] signatures = packageInfo.signatures;

        // Only the first signature is used, even if the package has several.
        byte[] cert = signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(cert);

        CertificateFactory factory = null;
        X509Certificate certificate = null;
        try {
            // The signature bytes are parsed as an X.509 certificate so that the digest covers its
            // getEncoded form.
            factory = CertificateFactory.getInstance("X509");
            certificate = (X509Certificate) factory.generateCertificate(input);
        } catch (CertificateException e) {

            return null;
        }

        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(certificate.getEncoded());
            hexString = byte2HexFormatted(digest);
        } catch (NoSuchAlgorithmException e1) {

        } catch (CertificateEncodingException e) {

        }
        String finalHex = null;
        // The empty check keeps a failed digest as null instead of calling toLowerCase on it.
        if (!TextUtils.isEmpty(hexString)) {
            finalHex = hexString.toLowerCase(Locale.getDefault());
        }

        return finalHex;
    }

    private native ApiResult na6453be5c97c0ea7711fbe6(String header, String body);

    /**
     * Reports init-time errors with an optional detail string and a CloudInfo holding an empty
     * request id and -1 codes. Unlike notifyFailure, it calls onFailure whatever the listener type
     * is.
     */
    private void notifyError(ResultCode code, String data) {
        if (mListenerWrap != null) {
            mListenerWrap.onFailure(
                    new LivenessResult(code, null, null, null, null, data),
                    new CloudInfo("", -1, -1)
            );
        }
    }

    /**
     * Classifies a raw HttpResult into a ResultCode and extracts the cloud's internal code. It
     * tolerates a null result.
     */
    private final class HttpResultWrapper {

        private final HttpResult mHttpResult;

        public HttpResultWrapper(HttpResult httpResult) {
            mHttpResult = httpResult;
        }

        /**
         * Reads the integer "code" field from the JSON body. It returns -1 when there is no reply,
         * no body or no such field.
         */
        public final int getCloudInternalCode() {
            if (mHttpResult == null || TextUtils.isEmpty(mHttpResult.getResultData())) {
                return -1;
            }
            return JsonparseUtil.optInt(mHttpResult.getResultData(), "code", -1);
        }

        /**
         * Result status 1 maps to a timeout and status 2 to an access error; otherwise the HTTP
         * status decides. 200 gives OK, 400 gives STID_E_SERVER_DETECT_FAIL, 408 gives
         * STID_E_SERVER_TIMEOUT, and any other status, such as 503, gives STID_E_SERVER_ACCESS.
         */
        public final ResultCode getResultCode() {
            if (mHttpResult == null) {
                return ResultCode.STID_E_SERVER_ACCESS;
            }

            // 1: request timed out
            if (1 == mHttpResult.getResultStatus()) {
                return ResultCode.STID_E_SERVER_TIMEOUT;
            }

            // 2: request interrupted
            if (2 == mHttpResult.getResultStatus()) {
                return ResultCode.STID_E_SERVER_ACCESS;
            }

            int httpCode = mHttpResult.getHttpStatusCode();
            switch (httpCode) {
                case HttpURLConnection.HTTP_OK:
                    return ResultCode.OK;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    return ResultCode.STID_E_SERVER_DETECT_FAIL;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    return ResultCode.STID_E_SERVER_TIMEOUT;
                default:
                    return ResultCode.STID_E_SERVER_ACCESS;
            }
        }

    }

    /**
     * Needs exactly four strings, which are passed in order to the native call; any other count
     * returns -1 without calling it. A nonzero result clears mHandle so that a failed create
     * leaves no stale handle.
     */
    @Override
    protected final int createWrapperHandle(String... str) {
        if (str == null || str.length != 4) {
            return -1;
        }

        HandleResult result = na2c675aeb91645aa91b1c7a(str[0], str[1], str[2], str[3], null);
        if (result.getResultCode() == 0) {
            this.mHandle = result.getHandle();
        } else {
            this.mHandle = null;
        }

        return result.getResultCode();
    }

    /**
     * Stores the listener and application context, then reads the license text from licensePath.
     * It delegates to the inherited init with four ModelType entries, each paired with the error
     * code to report if its file is missing. Any failure calls notifyError and returns false;
     * onInitialized fires only on success.
     */
    final boolean init(Context applicationContext, String licensePath, String detectModelPath,
                       String alignModelPath, String faceQualityModelPath,
                       String frameSelectModelPath, LivenessListenerWrap listenerWrap) {
        mListenerWrap = listenerWrap;
        mApplicationContext = applicationContext == null ? null :
                applicationContext.getApplicationContext();

        // Set before the license checks, so it reflects the quality model path even when init
        // fails.
        mNoneQualityModel = TextUtils.isEmpty(faceQualityModelPath);

        if (TextUtils.isEmpty(licensePath)) {
            notifyError(ResultCode.STID_E_LICENSE_FILE_NOT_FOUND);
            return false;
        }
        String license = FileUtils.getStringFromFile(licensePath);
        if (TextUtils.isEmpty(license)) {
            notifyError(ResultCode.STID_E_LICENSE_FILE_NOT_FOUND);
            return false;
        }

        // The context passed here is the caller's original one, not the application context stored
        // above.
        InitResult result = init(applicationContext, license,
                new ModelType(detectModelPath, ResultCode.STID_E_DETECTION_MODEL_FILE_NOT_FOUND),
                new ModelType(alignModelPath, ResultCode.STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND),
                new ModelType(faceQualityModelPath, ResultCode.STID_E_FACE_QUALITY_MODEL_FILE_NOT_FOUND, true),
                new ModelType(frameSelectModelPath, ResultCode.STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND));
        if (result.mCode != ResultCode.OK) {
            // String.valueOf turns a null mContent into the text "null".
            notifyError(result.mCode, String.valueOf(result.mContent));
            return false;
        }

        if (mListenerWrap != null) {
            mListenerWrap.onInitialized();
        }
        return true;
    }

    @Override
    final void initQualityConfig() {
        super.initQualityConfig();
    }

    @Override
    protected final void notifyAligned() {
        if (mListenerWrap != null) {
            mListenerWrap.onAligned();
        }
    }

    /**
     * Routed through notifyFailure, so only an advanced listener receives it, with a null request
     * id and -1 codes.
     */
    @Override
    protected final void notifyError(ResultCode code) {
        if (mListenerWrap != null) {
            notifyFailure(code, null, null, null, null, -1, -1);
        }
    }

    @Override
    protected final void notifyMotionSet(int times, int status) {
        if (mListenerWrap != null) {
            mListenerWrap.onMotionSet(times, status);
        }
    }

    protected final void notifyNetworkBegin() {
        if (mListenerWrap != null) {
            mListenerWrap.onOnlineCheckBegin();
        }
    }

    protected final void notifyStatusUpdate(int faceStatus, FaceOcclusion faceOcclusion,
                                            int faceQuality, int occlusionAction) {
        if (mListenerWrap != null) {
            mListenerWrap.onStatusUpdate(faceStatus, faceOcclusion, faceQuality, occlusionAction);
        }
    }

    /**
     * A hack score of exactly 0 counts as success; any other value fails with STID_E_HACK,
     * including the -1.0 used when the field is missing. detectResult must be non-null here.
     */
    protected final void onAntihack(int code, int logicCode, String requestId, double hackScore,
                                    double livenessScore, DetectResult detectResult,
                                    List<SignedObject> advancedResults) {
        if (Double.compare(hackScore, 0) == 0) {
            notifySuccess(detectResult.protobuf, detectResult.frameList, advancedResults,
                    requestId, code, logicCode, livenessScore);
        } else {
            notifyFailure(ResultCode.STID_E_HACK, detectResult.protobuf, detectResult.frameList,
                    advancedResults, requestId, code, logicCode, livenessScore);
        }
    }

    /**
     * Success is delivered only to an OnAdvancedLivenessListener; other listener types receive
     * nothing. The cropped face rects come from the base class at the moment of the call.
     */
    private void notifySuccess(SignedObject protobuf, List<VerifiedFrame> frames, List<SignedObject> api,
                               String requestId, int code, int logicCode, double livenessScore) {
        if (mListenerWrap == null) {
            return;
        }

        if (mListenerWrap.getListener() instanceof OnAdvancedLivenessListener) {
            final LivenessResult livenessResult = new LivenessResult(ResultCode.OK, protobuf,
                    frames, api, getCroppedRects());
            final CloudInfo cloudInfo = new CloudInfo(requestId, code, logicCode, livenessScore);
            mListenerWrap.onSuccess(livenessResult, cloudInfo);
        }
    }

    /**
     * This overload's CloudInfo has no liveness score; it is used for local and network failures.
     */
    private void notifyFailure(ResultCode code, SignedObject protobuf, List<VerifiedFrame> frames, List<SignedObject> api,
                               String requestId, int httpCode, int logicCode) {
        if (mListenerWrap == null) {
            return;
        }

        if (mListenerWrap.getListener() instanceof OnAdvancedLivenessListener) {
            final LivenessResult result = new LivenessResult(code, protobuf, frames, api, getCroppedRects());
            final CloudInfo info = new CloudInfo(requestId, httpCode, logicCode);
            mListenerWrap.onFailure(result, info);
        }
    }

    /**
     * This overload adds the liveness score to CloudInfo; it is used when the anti-hack score
     * rejects the face.
     */
    private void notifyFailure(ResultCode code, SignedObject protobuf, List<VerifiedFrame> frames, List<SignedObject> api,
                               String requestId, int httpCode, int logicCode, double livenessScore) {
        if (mListenerWrap == null) {
            return;
        }

        if (mListenerWrap.getListener() instanceof OnAdvancedLivenessListener) {
            final LivenessResult result = new LivenessResult(code, protobuf, frames, api, getCroppedRects());
            final CloudInfo info = new CloudInfo(requestId, httpCode, logicCode, livenessScore);
            mListenerWrap.onFailure(result, info);
        }
    }

    @Override
    protected final void onStatusUpdate(int faceStatus, FaceOcclusion faceOcclusion, int occlusionQuality,
                                        int occlusionAction) {
        notifyStatusUpdate(faceStatus, faceOcclusion, occlusionQuality, occlusionAction);
    }

    @Override
    protected final void processDetectResult(ResultCode code, DetectResult detectResult,
                                             long costTime, List<SignedObject> api) {
        int requestType = 1;
        switch (code) {
            case OK:
                requestType = 1;
                break;
            case STID_E_TIMEOUT:
                requestType = 2;
                break;
            default:
                requestType = 3;
                break;
        }

        // A failed local detection is reported at once with -1 codes, and no network request is
        // sent.
        if (ResultCode.OK != code) {
            notifyFailure(code, detectResult.protobuf, detectResult.frameList, api, null, -1, -1);
            return;
        }

        notifyNetworkBegin();

        // A fresh 32-hex-character id that the server must echo as biz_no; otherwise
        // checkCloudResult returns 1.
        final String localBizNo = UUID.randomUUID().toString().replace("-", "");
        mHttpUtils = new InteractiveLivenessHttpUtils();
        String content = mHttpUtils.generateContentJson(detectResult.protobuf, costTime, requestType,
                getVersionName(), localBizNo).toString();

        // Handles the liveness-id reply in order: HTTP outcome, then trust check, then the
        // presence of "id". Only then does it send the anti-hack request.
        final HttpListener listener = new HttpListener() {
            @Override
            public final void onFinished(HttpResult httpResult) {
                final HttpResultWrapper wrapper = new HttpResultWrapper(httpResult);
                ResultCode resultCode = wrapper.getResultCode();

                if (ResultCode.OK != resultCode) {
                    notifyFailure(resultCode, detectResult.protobuf, detectResult.frameList, api,
                            httpResult.getHeaderField("x-request-id"), httpResult.getHttpStatusCode(), wrapper.getCloudInternalCode());
                    return;
                }

                int cloudResult = checkCloudResult(httpResult, localBizNo);
                if (cloudResult != 0) {
                    dealUntrustedResult(cloudResult, httpResult, detectResult, api);
                    return;
                }

                String livenessId = JsonparseUtil.optString(httpResult.getResultData(), "id");
                // mHttpUtils is null if stopDetection or release ran while this request was
                // pending; the reply then fails instead of starting the anti-hack request.
                if (TextUtils.isEmpty(livenessId) || mHttpUtils == null) {
                    notifyFailure(ResultCode.STID_E_SERVER_ACCESS, detectResult.protobuf, detectResult.frameList,
                            api, httpResult.getHeaderField("x-request-id"), httpResult.getHttpStatusCode(), wrapper.getCloudInternalCode());
                    return;
                }

                // The anti-hack request gets its own biz_no, so an echo from the first reply
                // cannot pass the second check.
                final String localAntiHackBizNo = UUID.randomUUID().toString().replace("-", "");
                HttpListener hackListener = new HttpListener() {
                    @Override
                    public final void onFinished(HttpResult httpResult) {
                        final HttpResultWrapper wrapper = new HttpResultWrapper(httpResult);
                        ResultCode resultCode = wrapper.getResultCode();
                        if (ResultCode.OK != resultCode) {
                            notifyFailure(resultCode, detectResult.protobuf, detectResult.frameList, api,
                                    httpResult.getHeaderField("x-request-id"), httpResult.getHttpStatusCode(),
                                    wrapper.getCloudInternalCode());
                            return;
                        }

                        int cloudResult = checkCloudResult(httpResult, localAntiHackBizNo);
                        if (cloudResult != 0) {
                            dealUntrustedResult(cloudResult, httpResult, detectResult, api);
                            return;
                        }

                        // Both scores default to -1.0 when the field is missing.
                        double hackScore = JsonparseUtil.optDouble(httpResult.getResultData(),
                                "hackness_score", -1.0);
                        double livenessScore = JsonparseUtil.optDouble(httpResult.getResultData(),
                                "liveness_score", -1.0);

                        onAntihack(httpResult.getHttpStatusCode(), wrapper.getCloudInternalCode(),
                                httpResult.getHeaderField("x-request-id"), hackScore, livenessScore, detectResult, api);
                    }
                };

                // Links the anti-hack request to the first reply through livenessId and that
                // reply's x-request-id.
                String checkAntiHackContent = mHttpUtils.generateAntihackJson(livenessId,
                        false, "3.17.0", localAntiHackBizNo,
                        httpResult.getHeaderField("x-request-id")).toString();
                mHttpUtils.checkAntihackSync(hackListener, checkAntiHackContent, getCertificateSha1Fingerprint(),
                        "senseid_interactive_liveness", "3.17.0");
            }
        };
        // Sends the first request with the signing-certificate fingerprint; the listener above
        // drives everything after it.
        mHttpUtils.checkLivenessIdSync(listener, content, getCertificateSha1Fingerprint(),
                "senseid_interactive_liveness", "3.17.0");
    }

    /**
     * Left empty because anti-hack checking is done by the server request in processDetectResult.
     */
    @Override
    protected final void startLocalAntiHack(DetectResult detectionResult) {
    }

    @Override
    final void release() {
        // Clears the listener and cancels requests before the base release, so no result is
        // delivered after release.
        releaseReferences();
        super.release();
    }

    protected final void releaseReferences() {
        if (mListenerWrap != null) {
            // Detaches the listener inside the wrapper before dropping the wrapper, which also
            // cuts off holders that still reference it.
            mListenerWrap.setListener(null);
            mListenerWrap = null;
        }
        if (mHttpUtils != null) {
            mHttpUtils.cancel();
            mHttpUtils = null;
        }
    }

    @Override
    protected final void setDetectTimeout(int timeout) {
        // Scales the given value by 1000 before storing it, so 10 becomes 10000.
        mDetectTimeout = 1000 * timeout;
    }

    @Override
    protected final boolean setFaceDistanceRate(float minFaceSize, float maxFaceSize) {
        boolean result = super.setFaceDistanceRate(minFaceSize, maxFaceSize);
        if (!result) {
            // A rejected face-size range is also reported to the listener as
            // STID_E_INVALID_ARGUMENTS.
            notifyError(ResultCode.STID_E_INVALID_ARGUMENTS);
        }
        return result;
    }

    final void setMotions(int[] motions, int count) {
        ResultCode resultCode = setMotionList(motions, count);
        // Any non-OK result from setMotionList goes to the listener through notifyError.
        if (!ResultCode.OK.equals(resultCode)) {
            notifyError(resultCode);
        }
    }

    @Override
    final boolean stopDetection() {
        // Cancels the pending request and drops mHttpUtils; a liveness-id reply that still arrives
        // then fails instead of sending the anti-hack request.
        if (mHttpUtils != null) {
            mHttpUtils.cancel();
            mHttpUtils = null;
        }

        return super.stopDetection();
    }
}
