/*
 * Static package helpers: open the system installer for an APK path, check whether a package is
 * installed, and read this app's versionCode and versionName. A failed lookup gives false, 0 or an
 * empty string.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;

import java.io.File;
import java.io.IOException;

public class PackageUtils {
    /**
     * 安装apk
     * 
     * @param context
     */
    public static void installApk(Context context, String filePath) {
        // A null or empty path does nothing. The view intent carries a file Uri with the APK MIME
        // type, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        if (!TextUtils.isEmpty(filePath)) {
            // Only files under the app's files directory get chmod 644 so the installer can read
            // them. The full path is passed to chmod. exec is not waited on.
            if (filePath.startsWith(HSingApplication.getInstance().getFilesDir().getAbsolutePath())) {
                String chmodStr = "chmod 644 " + filePath;
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(chmodStr);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 指定package是否存在
     * 
     * @param packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so that case
            // reaches false through the catch.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取到当前包versionCode
     * 
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            // The package name comes from the application instance, so the answer is for this app
            // whatever context is passed; context only supplies the PackageManager. Failure
            // returns 0.
            PackageInfo packageInfo = packageManager.getPackageInfo(HSingApplication.getInstance().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context){
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(HSingApplication.getInstance().getPackageName(), 0);
            // Returns "" when the lookup fails.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
