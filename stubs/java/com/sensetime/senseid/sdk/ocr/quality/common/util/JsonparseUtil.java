package com.sensetime.senseid.sdk.ocr.quality.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the vendor's ID-card SDK: reads one field of a JSON object text. Text
 * that is not a JSON object gives the default, or null for a string.
 */
public class JsonparseUtil {

  public static int optInt(String json, String key, int def) {
    try {
      return new JSONObject(json).optInt(key, def);
    } catch (JSONException e) {
      return def;
    }
  }

  public static String optString(String json, String key) {
    try {
      return new JSONObject(json).optString(key, null);
    } catch (JSONException e) {
      return null;
    }
  }
}
