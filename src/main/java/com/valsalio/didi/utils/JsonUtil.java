/*
 * Reads single fields from JSON response strings with org.json, and converts whole objects to and
 * from JSON through one shared Gson instance. Each field reader parses the string afresh and logs
 * any JSONException before returning its own fallback.
 */
package com.valsalio.didi.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static Gson gson = new Gson();

    public static int getMsgType(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            // A missing or non-numeric "t" gives 0, while unparseable JSON gives 1.
            return mainJson.optInt("t", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static int getMsgResult(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            // Follows the same pattern for "r": 0 when the key is absent, 1 when the text is not a
            // JSON object.
            return mainJson.optInt("r", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static String getMsgData(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            // optString returns an empty string for a missing key, whereas a parse failure returns
            // null.
            return mainJson.optString("d");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getRequestId(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            // Reads the same "r" key as getMsgResult, but as a string.
            return mainJson.optString("r");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * api接口返回结果  是否成功
     */
    public static boolean isSuccess(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            // A missing key, or one that cannot be converted to a boolean, counts as false, as
            // does a parse failure.
            return mainJson.optBoolean("IsSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getMessage(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            return mainJson.optString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * api接口返回结果  code
     */
    public static String getCode(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            // Returns an empty string for a missing "code" and null for unparseable text.
            return mainJson.optString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * api接口返回结果  msg
     */
    public static String getFailMsg(String json) {
        try {
            JSONObject mainJson = new JSONObject(json);
            return mainJson.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Errors from Gson are not caught here and reach the caller.
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
