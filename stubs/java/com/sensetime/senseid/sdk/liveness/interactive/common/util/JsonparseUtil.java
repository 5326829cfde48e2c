package com.sensetime.senseid.sdk.liveness.interactive.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the vendor's liveness SDK: reads one field of a JSON object text, as
 * the ID-card SDK's JsonparseUtil does, and a number.
 */
public class JsonparseUtil extends com.sensetime.senseid.sdk.ocr.quality.common.util.JsonparseUtil {

    public static double optDouble(String json, String key, double def) {
        try {
            return new JSONObject(json).optDouble(key, def);
        } catch (JSONException e) {
            return def;
        }
    }
}
