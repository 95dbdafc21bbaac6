/*
 * Ends or starts a user session. Logout and kick-out share clearSession, which clears the stored
 * password and message status, signs out of Facebook, stops playback and notifications, logs the
 * protocol layer out and clears user data. resetSession and forceExit instead shut down services,
 * databases and the protocol layer, then kill the process. doLogin records the login details on
 * the application and starts LoginTask, which reads the gateway URL and passes it to the protocol
 * layer unless the task was marked timed out.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.analytics.agent.CacheCleaner;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountLoginActivity;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.database.DbHelperManager;
import com.quavovo.hsing.database.IMMessageDb;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.event.IntPairListener;
import com.quavovo.hsing.views.LoadingDialog2;

public class SessionUtil {


    /**
     * Errors in the account, message-store and Facebook steps are caught and printed so the later
     * steps still run. Exceptions from the remaining steps are not caught here.
     */
    static void clearSession() {
        try {
            AccountManager am = new AccountManager(HSingApplication.getInstance());
            am.clearPassword(HSingApplication.getInstance().getUid());
            IMMessageDb.getInstance(HSingApplication.getInstance()).resetStatus();
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HSingApplication.getInstance().getMediaService().stopPlayback();
        NotificationHelper.cancelAllNotifications();
        ProtoInterface.getInstance().logout();
        HSingApplication.getInstance().connectState = 0;
        LogoutHelper.clearUserData();
    }

    /**
     * 异步清除会话，然后跳转到登录页
     */
    public static void logoutInBackground() {
        new LogoutTask().execute();
    }


    /**
     * 清除会话，发送通知广播
     */
    public static void kickOut() {
        // Runs clearSession on the calling thread, unlike logoutInBackground. The login intent
        // also carries kicked=true.
        clearSession();
        Intent kickOutIntent = new Intent(BasicActivity.ACTION_KICKED);
        HSingApplication.getInstance().sendBroadcast(kickOutIntent);
        Intent loginIntent = new Intent(HSingApplication.getInstance(), AccountLoginActivity.class);
        loginIntent.putExtra("kicked", true);
        ActivityNavigator.startActivitySafely(HSingApplication.getInstance(), loginIntent);
    }

    /**
     * 重置服务，发送通知广播
     */
    public static void resetSession() {
        // Services are released and databases closed before the protocol layer stops and the quit
        // broadcast is sent. The process is killed one second later on the main thread, which
        // leaves that time for broadcast receivers to run.
        HSingApplication.getInstance().unbindServices();
        HSingApplication.getInstance().stopServices();
        DbHelperManager.getInstance(HSingApplication.getInstance()).closeAll();
        ProtoInterface.getInstance().stop();
        Intent restartIntent = new Intent(BasicActivity.ACTION_QUIT);
        HSingApplication.getInstance().sendBroadcast(restartIntent);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ProcessKiller(), 1000);
    }

    /***
     * 直接关闭退出进程
     */
    public static void forceExit() {
        HSingApplication.getInstance().unbindServices();
        HSingApplication.getInstance().stopServices();
        DbHelperManager.getInstance(HSingApplication.getInstance()).closeAll();
        try {
            // A LinkageError while stopping the protocol layer is caught here, unlike in
            // resetSession, so the cache clear and the process kill still happen.
            ProtoInterface.getInstance().stop();
        } catch (LinkageError e) {
            e.printStackTrace();
        }
        //清除文件缓存
        CacheCleaner.clearCache(HSingApplication.getInstance());
        //直接杀死进程
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }


    /**
     * 登录入口
     */
    public static void doLogin(Activity context, IntPairListener l, int memoryTag, String account, String passwd) {
        onLoginDone(memoryTag, account, passwd);
        // The waiting dialog is shown only for a live activity. A null or finishing activity still
        // logs in, just without the dialog.
        if (null != context && !context.isFinishing()) {
            LoadingDialog2.show(context, context.getString(R.string.wait_a_moment), true);
        }
        if (null != l) {
            // The listener is added to EventCenter, which receives the (0, 603) dispatch when
            // dispatchLogin gets no URL.
            EventCenter.getInstance().addListener(l);
        }
        ((HSingApplication) (HSingApplication.getInstance())).memoryTag = (memoryTag);
        ((HSingApplication) (HSingApplication.getInstance())).account = (account);
        ((HSingApplication) (HSingApplication.getInstance())).channelName = (passwd);
        new LoginTask(memoryTag, account, passwd).execute();
    }

    public static void onLoginDone(int memoryTag, String account, String passwd) {
    }


    /**
     * Both flags are reset in onPreExecute, where the task is also handed to FutureCancelTask to
     * run 3000 ms later on the main looper. onPostExecute sets finished and calls dispatchLogin
     * only while timedOut is still false.
     */
    static class LoginTask extends AsyncTask<Void, Void, String> {
        boolean finished = false;
        boolean timedOut = false;
        private int loginType;
        private String account;
        private String password;
        private Handler handler;

        public LoginTask(int loginType, String account, String password) {
            this.loginType = loginType;
            this.account = account;
            this.password = password;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            finished = false;
            timedOut = false;
            handler.postDelayed(new FutureCancelTask(LoginTask.this), 3000);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The background step only reads the configured gateway address. A null or empty value
            // sends dispatchLogin down the failure path.
            String url = ApiUrls.gatewayDomain;
            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            finished = true;
            super.onPostExecute(url);
            if (!timedOut) {
                dispatchLogin(url);
            }
        }

        final void dispatchLogin(String url) {
            // A null or empty URL fails the login with code 603. The IM dispatcher logs out, the
            // protocol layer is told of the failure, and EventCenter dispatches (0, 603) to its
            // listeners, such as the one doLogin added.
            if (url != null && !TextUtils.isEmpty(url)) {
                ProtoInterface.getInstance().login(loginType, url, account, password);
            } else {
                IMEventDispatcher.getInstance().logout();
                ProtoInterface.getInstance().onLoginFailed(603);
                EventCenter.getInstance().dispatch(0, 603);
            }
        }

    }
}
