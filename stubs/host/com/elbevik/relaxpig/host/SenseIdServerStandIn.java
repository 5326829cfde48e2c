package com.elbevik.relaxpig.host;

import com.sensetime.senseid.sdk.ocr.quality.common.network.AbstractHttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's OCR gateway and liveness server, which can't be had here: the JDK's
 * HttpServer on 127.0.0.1 at a free port. start() points both SDKs at it through the system
 * property senseid.http.base. Every reply echoes the request's biz_no, carries an x-request-id and
 * is signed (x-response-signature, the SHA-256 of its body).
 *
 * OCR (POST /v3/mobile/ocr/idcard): it can't read a card, so, by the stand-ins' convention, each
 * submitted image's content carries the card's fields as UTF-8 JSON text; the reply holds them
 * (a side's "classify" as front_classify or back_classify, NORMAL when not given). Fields named
 * reply_* steer the reply instead: reply_status (the HTTP status), reply_biz_no (the biz_no sent
 * back), reply_delay_ms, reply_empty (no body) and reply_unsigned (no valid signature).
 *
 * Liveness: POST /v3/mobile/liveness/interactive takes the detection data and answers an id;
 * POST /v3/mobile/liveness/antihack answers that id's hackness_score, 0 when the data's signature
 * (its SHA-256) held and 1 when not, and liveness_score, 1 less the hackness. An unknown id or no
 * data gets HTTP 400.
 */
public final class SenseIdServerStandIn {
    private final HttpServer server;
    private final Map<String, Boolean> livenessData = new ConcurrentHashMap<>();

    private SenseIdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static SenseIdServerStandIn start() throws IOException {
        SenseIdServerStandIn standIn = new SenseIdServerStandIn();
        standIn.server.start();
        System.setProperty(AbstractHttpUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + standIn.server.getAddress().getPort());
        return standIn;
    }

    public void stop() {
        System.clearProperty(AbstractHttpUtils.BASE_URL_PROPERTY);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        boolean signed = true;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject().put("code", 1000).put("biz_no", request.optString("biz_no"));
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/ocr/idcard")) {
                for (String side : new String[]{"front", "back"}) {
                    String content = request.optString(side + "_image_base64");
                    int start = content.indexOf('{');
                    int end = content.lastIndexOf('}');
                    if (start < 0 || end < start) {
                        continue;
                    }
                    JSONObject card = new JSONObject(content.substring(start, end + 1));
                    reply.put(side + "_classify", card.optString("classify", "NORMAL"));
                    for (Iterator<String> keys = card.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (key.equals("reply_status")) {
                            status = card.getInt(key);
                        } else if (key.equals("reply_biz_no")) {
                            reply.put("biz_no", card.get(key));
                        } else if (key.equals("reply_delay_ms")) {
                            Thread.sleep(card.getLong(key));
                        } else if (key.equals("reply_empty")) {
                            reply = null;
                            break;
                        } else if (key.equals("reply_unsigned")) {
                            signed = false;
                        } else if (!key.equals("classify")) {
                            reply.put(key, card.get(key));
                        }
                    }
                    if (reply == null) {
                        break;
                    }
                }
            } else if (path.endsWith("/liveness/interactive")) {
                byte[] data = Base64.getDecoder().decode(request.optString("liveness_data"));
                String hash = AbstractHttpUtils.sha256Hex(data);
                if (data.length == 0) {
                    status = 400;
                } else {
                    livenessData.put(hash.substring(0, 32), hash.equals(request.optString("liveness_signature")));
                    reply.put("id", hash.substring(0, 32));
                }
            } else if (path.endsWith("/liveness/antihack")) {
                Boolean untouched = livenessData.get(request.optString("id"));
                if (untouched == null) {
                    status = 400;
                } else {
                    reply.put("hackness_score", untouched ? 0.0 : 1.0).put("liveness_score", untouched ? 1.0 : 0.0);
                }
            } else {
                status = 404;
            }
            body = reply == null ? "" : reply.toString();
        } catch (JSONException | InterruptedException e) {
            status = 400;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("x-request-id", UUID.randomUUID().toString());
        exchange.getResponseHeaders().add(AbstractHttpUtils.SIGNATURE_HEADER, signed ? AbstractHttpUtils.sha256Hex(bytes) : "unsigned");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
