/*
 * Reads a JSON response envelope. "response_status" may hold an error "code" and "error" text, and
 * "response_data" holds the payload as a string, object or array. A status with no code counts as
 * success, and JSON errors are printed and become false, -1 or null.
 */
package com.quavovo.hsing.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseUtils {
    /**
     * True only when response_status exists and has no code; a missing status counts as failure.
     */
    public static boolean isSuccess(JSONObject json) {
        try {
            if (json.has("response_status")
                    && !json.getJSONObject("response_status").has("code")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the code when present, 0 for a status without a code (exactly when isSuccess is
     * true), and -1 when the status is absent or unreadable.
     */
    public static int getStatusCode(JSONObject json) {
        int code = -1;
        try {
            if (json.has("response_status")) {
                JSONObject obj = json.getJSONObject("response_status");
                if (obj.has("code"))
                    code = obj.getInt("code");
                else
                    return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getErrorMessage(JSONObject json) {
        String error = null;
        try {
            if (json.has("response_status")) {
                JSONObject obj = json.getJSONObject("response_status");
                if (obj.has("error"))
                    error = obj.getString("error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    public static String getResponseData(JSONObject json) {
        try {
            if (json.has("response_data")) {
                // getString also returns an object or array payload as its JSON text.
                return json.getString("response_data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when the payload is absent or is not an object.
     */
    public static JSONObject getResponseObject(JSONObject json) {
        try {
            if (json.has("response_data")) {
                return json.getJSONObject("response_data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getResponseArray(JSONObject json) {
        try {
            if (json.has("response_data")) {
                return json.getJSONArray("response_data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
