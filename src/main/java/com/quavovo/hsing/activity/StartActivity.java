/*
 * Splash screen that shows the welcome image and, on its first resume, posts a start-up runnable
 * 200 ms later. initSdks prepares the SDKs, services, database and folders. waitAndLogin then
 * sends a first-run user to the guide or tries an automatic login with the latest stored account.
 * The login result reaches onPair and is reposted as dispatcher event 5001; onEvent then opens the
 * main or login screen and finishes this one. The shared handler carries each delayed step, and
 * onDestroy clears it.
 */
package com.quavovo.hsing.activity;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.analytics.agent.CacheCleaner;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.facebook.appevents.AppEventsLogger;
import com.km.kmusic.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.AccountDbHelper;
import com.quavovo.hsing.database.DbHelperManager;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.IntPairListener;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.LogoutHelper;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ApiUrls;

public class StartActivity extends Activity implements EventDispatcher.EventListener, IntPairListener {
    
    private static final String TAG = StartActivity.class.getSimpleName();

    /**
     * Runs the delayed start-up, guide and login steps; onDestroy clears and nulls it.
     */
    private Handler             handler;

    private boolean             initPosted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        Bitmap bitmap = BitmapUtils.decodeResourceStream(getResources(), R.drawable.welcome, null);
        ((ImageView) findViewById(R.id.bg)).setImageBitmap(bitmap);
        // Counts this activity in the application-wide active count.
        HSingApplication.activeCount++;
        handler=new Handler();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().removeListener(this);
        EventDispatcher.getInstance().unsubscribe(this);
        if(handler!=null){
            // Drops pending runnables so no delayed guide or login navigation fires after the
            // splash is gone.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on the first resume only, so returning to this screen does not schedule the init again.
        if (!initPosted) {
            initPosted = true;
            handler.postDelayed(new StartInitRunnable(this),200);
        }
    }
    
    /**
     * Starts the event dispatcher and initializes crash reporting, the Facebook SDK, app events,
     * AccountKit and the image loader. It then clears tracked activities, logs out, starts
     * services, checks the global database, creates folders and deletes temp files in four of
     * them.
     */
    final void initSdks(){
        EventDispatcher.getInstance().start();
        CacheCleaner.setEnabled(false);
        // 初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), ApiUrls.buglyId, false);
        // 初始化facebook session
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(HSingApplication.getInstance());
        // 初始化facebook的accountkit
        AccountKit.initialize(getApplicationContext());
        // 初始化imageloader
        HSingApplication.getInstance();
        HSingApplication.initImageLoader(getApplicationContext());
        ActivityNavigator.clearTrackedActivities();
        LogoutHelper.logout();
        HSingApplication.getInstance().startServices();
        DbHelperManager.getInstance(getApplicationContext()).checkGlobalDbOpen();
        FileUtils.createDirectories();
        FileUtils.deleteTempFiles(ApiUrls.mySongDir);
        FileUtils.deleteTempFiles(ApiUrls.friendsSongDir);
        FileUtils.deleteTempFiles(ApiUrls.accompanyDir);
        FileUtils.deleteTempFiles(FileUtils.getApkGameDir());
    }
    final void waitAndLogin(){
        // A stored version of 0 sends the user to the guide after 2 seconds instead of logging in.
        if (SharedPrefUtil.getInstance().getVersion() == 0) {
            handler.postDelayed(new GoToGuideRunnable(this), 2000);
        } else {
            autoLogin();
        }
    }
    @Override
    public void onEvent(EventDispatcher.Event event) {
        if(isFinishing())
            return;
        switch (event.id) {
            case 5001:
                handleLoginResult(event);
                break;
        }
    }

    private void handleLoginResult(EventDispatcher.Event event) {

        // Both values are boxed integers set by onPair.
        int subType = (Integer) event.response;
        int reason = (Integer) event.tag;
        // go to the main screen on success or when the reason allows it, else to the login screen
        if (subType == 1 || ProtoInterface.canRelogin(reason)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_is_show_ad", true);
            ActivityNavigator.startActivitySafely(this, intent);

            
            // Finishing in both branches removes the splash from the back stack.
            finish();
        } else {
            ActivityNavigator.startActivitySafely(this, new Intent(this, AccountLoginActivity.class));
            finish();
        }
    }

    private void autoLogin() {
        
        GTAccount account = AccountDbHelper.getInstance(getApplicationContext()).getLatestAccount();
        if (account == null) {
            AppLog.info(TAG, "account=" + account);
        }
        // With no account or an empty password there is nothing to log in with, so the login
        // screen opens after 2 seconds.
        if (account == null || TextUtils.isEmpty(account.password)) {
            handler.postDelayed(new GoToLoginRunnable(this), 2000);
        } else {
            // 判断用户账户类型
            int loginType = account.loginType;
            // A stored login type of 0 is sent as 1; any other type is used unchanged.
            if (account.loginType == 0) {
                loginType = 1;
            }
            AppLog.info(TAG, "prepare login " + account.toString());
            // The result comes back asynchronously through onPair.
            SessionUtil.doLogin(null, null, loginType, account.number, account.password);
        }
    }

    @Override
    public void onBackPressed() {
        // 不能返回
    }
    
    @Override
    public void onPair(int subType, int reason) {
        // Records the start time, then reposts the result as event 5001 so that handleLoginResult
        // runs through the dispatcher's onEvent.
        HSingApplication.getInstance().startTime = System.currentTimeMillis();
        AppLog.info(TAG, "onLoginEvent:sub_type=" + subType + ",reason=" + reason);
        EventDispatcher.Event event = new EventDispatcher.Event(5001);
        event.response = subType;
        event.tag = reason;
        EventDispatcher.getInstance().post(event);
    }
    

}
