/*
 * Runs start-up bookkeeping. It saves the current version code when it differs from the stored
 * one. It reports first activation when the stored code was 0 or an earlier report did not
 * succeed. It also logs a Base64 SHA digest of each signing certificate of the app package.
 */
package com.quavovo.hsing.cache;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.PackageUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyHashLogger implements Runnable {

	@Override
	public void run() {
		int versionCodeStored = SharedPrefUtil.getInstance().getVersion();
		int versionCodeCurrent = PackageUtils.getVersionCode(HSingApplication.getInstance());
		// The stored value was read before this write, so the first-run test below still sees 0 on
		// a fresh install.
		if (versionCodeStored != versionCodeCurrent) {
			SharedPrefUtil.getInstance().setVersion(versionCodeCurrent);
		}
		// 当本地版本为0时说明第一次启动应用程序
		if (versionCodeStored == 0 || !SharedPrefUtil.getInstance().isReportFirstUseSuccess()) {
			HttpReporter.reportFirstActive();
		}
		
		try {
			PackageInfo info = HSingApplication.getInstance().getPackageManager().getPackageInfo(
					"com.quavovo.hsing", PackageManager.GET_SIGNATURES);
			for (Signature sig : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sig.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

}
