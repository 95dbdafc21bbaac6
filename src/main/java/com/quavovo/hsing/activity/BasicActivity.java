/*
 * Base activity that, on creation, either ends the process when HSingApplication.activeCount is 0,
 * or sets up a back listener, the global database check, activity tracking and a receiver for
 * logout, kicked and quit broadcasts. The receiver turns each broadcast into a numbered message
 * for ActivityHandler, which finishes the activity unless it is a child or already finishing. The
 * handler also dismisses LoadingDialog2 and shows the soft keyboard for a field given to
 * setupEditText. When the activity finishes, the receiver is unregistered and tracking dropped,
 * both early in onPause/onStop and again in onDestroy, which also clears the handler's weak
 * reference. A lazily found toolbar is shown or hidden through its height.
 */
package com.quavovo.hsing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.DbHelperManager;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.LoadingDialog2;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class BasicActivity extends AppCompatActivity {
    private final String TAG = "BasicActivity";

    /**
     * Each action is prefixed with ApiUrls.appName, and the receiver is registered for these exact
     * strings, so it only matches broadcasts carrying the same prefix.
     */
    public static final String ACTION_LOGOUT = ApiUrls.appName + "_com.quavovo.hsing.android.action.LOGOUT";
    public static final String ACTION_KICKED = ApiUrls.appName + "_com.quavovo.hsing.android.action.KICKED";
    public static final String ACTION_QUIT = ApiUrls.appName + "_com.quavovo.hsing.android.action.QUIT";

    private Toolbar toolbar;
    private boolean titleEnabled;

    protected BackClickListener backListener;


    private ExitReceiver exitReceiver;
    /**
     * Holds the activity weakly, so queued messages (delayed up to 2000 ms) do not keep a
     * destroyed activity alive; a cleared reference drops the message.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<BasicActivity> activityRef;
        ActivityHandler(BasicActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }
        public void handleMessage(Message msg){
            BasicActivity activity = activityRef.get();
            if(activity != null) {
                switch (msg.what) {
                    // logout
                    case 1:
                        // Messages 1 to 4 finish only when onEmojiClick holds, i.e. not a child
                        // activity and not already finishing, so finish is not repeated.
                        if (activity.onEmojiClick())
                            activity.finish();
                        break;
                    // kicked
                    case 2:
                        if (activity.onEmojiClick())
                            activity.finish();
                        break;
                    // quit
                    case 3:
                        if (activity.onEmojiClick())
                            activity.finish();
                        break;
                    case 4:
                        if (activity.onEmojiClick())
                            activity.finish();
                        break;
                    case 20:
                        LoadingDialog2.dismiss();
                        break;

                    // show soft keyboard
                    case 21:
                    {
                        // Shows the keyboard once, then clears the field so later focus changes do
                        // not show it again.
                        KeyboardUtils.showKeyboard(activity.focusedEditText);
                        activity.focusedEditText = null;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the count is 0, a restart broadcast is sent and exec runs kill -9 on this process
        // id. An IOException is only printed, finish follows either way, and none of the setup
        // below runs, so handler and backListener stay null.
        if (HSingApplication.activeCount == 0) {
            sendBroadcast(new Intent(ApiUrls.appName + ".com.quavovo.hsing.restart"));
            try {
                Runtime.getRuntime().exec("kill -9 " + android.os.Process.myPid());
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
        } else {
            // Created before subclasses continue their onCreate, which may pass backListener to
            // the toolbar.
            backListener = new BackClickListener();
            // db
            DbHelperManager.getInstance(getApplicationContext()).checkGlobalDbOpen();

            // The handler exists before onStopped registers the receiver, so broadcasts after
            // registration have somewhere to go.
            handler = new ActivityHandler(this);

            ActivityNavigator.trackActivity(this, getClass().getCanonicalName());

            onStopped();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver; if onPause already did so, exitReceiver is null and the call
        // does nothing.
        onRetry();

        ActivityNavigator.untrackActivity(this);

        if(handler!= null && handler.activityRef != null)
        {
            // Clearing the reference turns any still-queued messages into no-ops.
            handler.activityRef.clear();
        }
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes through onBackPressed so a subclass's back handling
                // applies. Returning true marks every item as handled.
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLog.info(TAG, "----------"+getClass().getCanonicalName()+ "------ Focus="+hasFocus+" ---------");

        if (hasFocus && focusedEditText != null && handler != null) {
            // Post a message to show soft keyboard.
            handler.sendEmptyMessageDelayed(21, 50);
        }

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.info(TAG, "----------"+getClass().getCanonicalName()+ "------onNewIntent---------");
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.info(TAG, "----------"+getClass().getCanonicalName()+ "------onRestart---------");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleanup starts here once finishing, ahead of onDestroy; onDestroy repeats both steps.
        if(isFinishing())
        {
            AppLog.info(TAG, "----------"+getClass().getCanonicalName()+ "----Finishing--onPause---------");
            ActivityNavigator.untrackActivity(this);
            onRetry();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(isFinishing())
        {
            AppLog.info(TAG, "----------"+getClass().getCanonicalName()+ "----Finishing--onStop---------");
            ActivityNavigator.untrackActivity(this);
        }


    }

    protected void moveToBackground()
    {
        AppLog.info(TAG, "----------"+getClass().getCanonicalName()+ "------moveRcToBack---------");
        // Passing true moves the whole task back even when this activity is not its root.
        moveTaskToBack(true);
    }


    private ActivityHandler handler = null;

    private EditText focusedEditText = null;
    /**
     * The field is only acted on at the next window focus gain, through message 21.
     */
    protected void setupEditText(EditText focusedEditText) {
        this.focusedEditText = focusedEditText;
    }

    private boolean onEmojiClick()
    {
        return !isChild() && !isFinishing();
    }

    /**
     * Registers one ExitReceiver per activity; onRetry is the matching unregister.
     */
    private void onStopped()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGOUT);
        intentFilter.addAction(ACTION_KICKED);
        intentFilter.addAction(ACTION_QUIT);

        exitReceiver = new ExitReceiver();
        registerReceiver(exitReceiver, intentFilter);
    }
    private void onRetry()
    {
        AppLog.info(TAG, "準備解除註冊closeRCReceiver");
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // caught and logged.
        try
        {
            if (exitReceiver!=null)
            {
                unregisterReceiver(exitReceiver);
                exitReceiver = null;
                AppLog.info(TAG, "成功解除註冊closeRCReceiver");
            }

        }
        catch (Exception e)
        {
            AppLog.info(TAG, "解除註冊closeRCReceiver時異常");
            e.printStackTrace();
        }
    }

    /**
     * Looked up once and cached; it returns null when the layout has no tool_bar view.
     */
    public Toolbar getToolbar(){

        if(toolbar == null){
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
        }

        return toolbar;
    }

    public void setToolbarVisible(boolean visible){
        // Called for its side effect of filling the toolbar field before the height is changed.
        getToolbar();
        if(visible){
            toolbar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.action_bar_height);
        }else{
            // Hiding sets height 0 instead of changing visibility; requestLayout is needed because
            // editing LayoutParams does not trigger a layout pass.
            toolbar.getLayoutParams().height = 0;
        }

        toolbar.requestLayout();
    }


    /**
     * Defaults to a back press; subclasses may override it, and BackClickListener always goes
     * through it.
     */
    protected void exitActivity(){
        onBackPressed();
    }


    protected void setTitleEnabled(boolean isEnable){
        titleEnabled = isEnable;
    }

    private  class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Codes 1 (logout), 2 (kicked) and 3 (quit) match the handler's cases. An unmatched
            // action stays 0 and sends nothing.
            int action = 0;
            boolean isDelay = false;
            String bCastAction = intent.getAction();
            if(ACTION_LOGOUT.equals(bCastAction)) {
                action = 1;
            } else if(ACTION_KICKED.equals(bCastAction)) {
                action = 2;
            } else if(ACTION_QUIT.equals(bCastAction)) {
                // Only a quit broadcast with close_delay true waits 2000 ms; all others are sent
                // at once.
                if(intent.hasExtra("close_delay"))
                {
                    isDelay = intent.getBooleanExtra("close_delay", false);
                }
                action = 3;
            }

            // handler is null when onCreate took the process-kill branch, and then nothing is
            // sent.
            if(action != 0 && handler != null) handler.sendEmptyMessageDelayed(action, isDelay ? 2000 : 0);
        }
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
              BasicActivity.this.exitActivity();
        }
    }

}
