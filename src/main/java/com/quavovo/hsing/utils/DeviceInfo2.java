/*
 * Collects device identity for reporting: getDeviceInfo builds a JSON object from the OS release,
 * brand, model, app version and the telephony device ID.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 {
    
    public static String getDeviceId(Context context) {
        String deviceId = null;
        
        if(TextUtils.isEmpty(deviceId)){
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Needs the phone-state permission; without it a SecurityException is printed and
                // null is returned.
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        
        return deviceId;
    }
    
    public static JSONObject getDeviceInfo(){
        JSONObject json = new JSONObject();
        
        // A JSONException from any put is printed, and the partly filled object is still returned.
        try {
            json.put("system", "Android " + Build.VERSION.RELEASE);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("version", PackageUtils.getVersionName(HSingApplication.getInstance()));
            // If getDeviceId returns null, JSONObject.put removes the key, so no deviceId entry
            // appears.
            json.put("deviceId", DeviceInfo2.getDeviceId(HSingApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
