/*
 * Builds and sends one login statistics report on the executor thread used by
 * HttpReporter.reportLogin. It assembles a cmd=PLogin query with device id, app version, network
 * type and OS details, Base64-encodes it onto ApiUrls.statsUrl, and posts it with a blocking
 * SyncHttpClient whose handler records success.
 */
package com.quavovo.hsing.utils;

import android.os.Build;
import android.util.Base64;

import com.loopj.android.http.SyncHttpClient;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.io.UnsupportedEncodingException;

final class LoginReportTask implements Runnable{
    final int loginType;
    final int reason;

    LoginReportTask(int loginType, int reason) {
        this.loginType = loginType;
        this.reason = reason;
    }

    @Override
    public void run() {
        // A null key counts as mobile; a key whose first is 2 is mobile, and any other value is
        // wifi. Nothing is sent without a connection.
        CompositeKey key = NetworkUtils.getActiveNetwork();
        if (NetworkUtils.isNetworkConnected()) {
            String net = "mobile";
            if (key != null) {
                if (key.first == 2) {
                    net = "mobile";
                } else {
                    net = "wifi";
                }
            }
            StringBuilder builder = new StringBuilder();
            builder.append("cmd=PLogin");
            builder.append("&appKey=encore_android");
            builder.append("&mcode=");
            builder.append(DeviceInfo2.getDeviceId(HSingApplication.getInstance()));
            builder.append("&version=");
            builder.append(PackageUtils.getVersionName(HSingApplication.getInstance()));
            builder.append("&net=");
            builder.append(net);
            builder.append("&info=");
            // info is a single comma-joined value such as
            // system:<release>,brand:<brand>,model:<model>, and it travels inside the encoded
            // query.
            builder.append("system:").append(Build.VERSION.RELEASE).append(",")
                    .append("brand:").append(Build.BRAND).append(",")
                    .append("model:").append(Build.MODEL);

            // loginType 1 appends the current uid and token. Every other type appends, in their
            // place, the text TextFormatUtils gives for reason.
            if (loginType == 1) {
                builder.append("&uid=");
                builder.append(HSingApplication.getInstance().getUid());
                builder.append("&token=");
                builder.append(HSingApplication.getInstance().getToken());
            } else {
                builder.append("&reason=");
                builder.append(TextFormatUtils.getErrorMessage(reason));
            }

            String params = builder.toString();
            String encoded = "";
            try {
                encoded = Base64.encodeToString(params.getBytes("utf-8"),
                        Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = ApiUrls.statsUrl + encoded;
            SyncHttpClient client = new SyncHttpClient();
            // URL encoding is disabled so the Base64 text is sent exactly as appended. The post
            // blocks this thread until LoginReportHandler has run.
            client.setURLEncodingEnabled(false);
            client.post(url, new LoginReportHandler(this));
        }
    }
}
