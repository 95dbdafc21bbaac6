/*
 * Logs out in two phases. The session is cleared on a background thread. Then, on the main thread,
 * downloads are cancelled, the loading dialog is closed, a logout broadcast is sent and the login
 * screen is opened.
 */
package com.quavovo.hsing.utils;

import android.content.Intent;
import android.os.AsyncTask;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountLoginActivity;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.utils.http.SingletonDownloadManager;
import com.quavovo.hsing.views.LoadingDialog2;

final class LogoutTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        SessionUtil.clearSession();
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs only after clearSession has returned, so the login screen never opens while session
        // data is still being cleared.
        super.onPostExecute(aVoid);
        SingletonDownloadManager.getInstance().cancelAll();
        LoadingDialog2.dismiss();
        Intent logoutIntent = new Intent(BasicActivity.ACTION_LOGOUT);
        HSingApplication.getInstance().sendBroadcast(logoutIntent);
        Intent i = new Intent(HSingApplication.getInstance(), AccountLoginActivity.class);
        ActivityNavigator.startActivitySafely(HSingApplication.getInstance(), i);
    }
}
