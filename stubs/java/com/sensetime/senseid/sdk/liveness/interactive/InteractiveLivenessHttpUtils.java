package com.sensetime.senseid.sdk.liveness.interactive;

import android.util.Base64;

import com.sensetime.senseid.sdk.liveness.interactive.common.network.HttpListener;
import com.sensetime.senseid.sdk.liveness.interactive.common.network.HttpResult;
import com.sensetime.senseid.sdk.ocr.quality.common.network.AbstractHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the vendor's liveness SDK: its two requests to the liveness server, sent
 * through the HTTP layer that the ID-card SDK's stand-in has (same base-URL setting, same signed
 * replies). The first posts the detection and answers an id, the second asks for that id's
 * anti-hack scores.
 */
final class InteractiveLivenessHttpUtils extends AbstractHttpUtils {

    @Override
    public String getHost() {
        return "liveness-gateway.example";
    }

    JSONObject generateContentJson(SignedObject protobuf, long costTime, int requestType, String sdkVersion,
                                   String bizNo) {
        JSONObject body = new JSONObject();
        try {
            body.put("liveness_data", protobuf == null ? "" : Base64.encodeToString(protobuf.getContent(), Base64.NO_WRAP));
            body.put("liveness_signature", protobuf == null ? "" : protobuf.getSignature());
            body.put("duration", costTime);
            body.put("request_type", requestType);
            body.put("sdk_ver", sdkVersion);
            body.put("biz_no", bizNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    JSONObject generateAntihackJson(String id, boolean returnImage, String sdkVersion, String bizNo,
                                    String requestId) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", id);
            body.put("return_image", returnImage);
            body.put("sdk_ver", sdkVersion);
            body.put("biz_no", bizNo);
            body.put("request_id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    void checkLivenessIdSync(HttpListener listener, String content, String certSha1, String sdk, String version) {
        sendRequestSync(wrap(listener), content, headers(certSha1, sdk, version), "v3", "mobile", "liveness", "interactive");
    }

    void checkAntihackSync(HttpListener listener, String content, String certSha1, String sdk, String version) {
        sendRequestSync(wrap(listener), content, headers(certSha1, sdk, version), "v3", "mobile", "liveness", "antihack");
    }

    private static Map<String, String> headers(String certSha1, String sdk, String version) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-SenseTime-App-Cert", certSha1);
        headers.put("X-SenseTime-Info-Sdk-Name", sdk);
        headers.put("X-SenseTime-Info-Sdk-Version", version);
        headers.put("X-SenseTime-Info-Platform", "android");
        return headers;
    }

    private static com.sensetime.senseid.sdk.ocr.quality.common.network.HttpListener wrap(final HttpListener listener) {
        return new com.sensetime.senseid.sdk.ocr.quality.common.network.HttpListener() {
            @Override
            public void onFinished(com.sensetime.senseid.sdk.ocr.quality.common.network.HttpResult httpResult) {
                listener.onFinished(new HttpResult(httpResult));
            }
        };
    }
}
