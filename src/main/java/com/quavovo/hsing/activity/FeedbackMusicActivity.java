/*
 * Sends a song request as feedback of type ACCOMPANY. The singer and song names are trimmed and
 * both are required, with the singer checked first. They are packed into a JSON object whose
 * string form is submitted through FeedbackHelper. The Send menu item checks the network before
 * submitFeedback runs. The response handler shows LoadingDialog2 during the request, finishes the
 * screen when "response_data" is true and shows a failure toast otherwise, and onDestroy dismisses
 * that shared dialog.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.FeedbackHelper;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackMusicActivity extends BasicActivity {
    private EditText songEditText;
    private EditText songerEditText;

    private MenuItem sendMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_music);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.feedback_song, backListener);
        findViews();
    }

    private void findViews() {
        songerEditText = (EditText)findViewById(R.id.feedback_music_songer_et);
        songEditText = (EditText)findViewById(R.id.feedback_music_song_et);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        sendMenuItem = menu.add(Menu.NONE, R.id.done_menu_id, 0, R.string.send);
        MenuItemCompat.setShowAsAction(sendMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        sendMenuItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            // No break here: after finish(), control falls into default, so the home item also
            // reaches the superclass.
            case android.R.id.home:
                finish();
            default:
                flag = super.onOptionsItemSelected(item);
                break;
            case R.id.done_menu_id:
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    break;
                }
                submitFeedback();
                break;
        }

        return flag;
    }

    /**
     * Example: singer " X " and song "Y" are trimmed and sent as
     * {"singerName":"X","musicName":"Y"}. A blank singer only gets the singer toast, even when the
     * song is blank too.
     */
    public void submitFeedback() {
        String songerStr = songerEditText.getText().toString().trim();
        String songStr = songEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(songerStr)) {
            if (!TextUtils.isEmpty(songStr)) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("singerName", songerStr);
                    jobj.put("musicName", songStr);
                    FeedbackHelper.submit(FeedbackHelper.FeedbackType.ACCOMPANY, jobj.toString(),
                            new FeedbackMusicSubmitHandler(this));
                    // The keyboard is hidden only after the request has been handed to
                    // FeedbackHelper.
                    KeyboardUtils.hideKeyboard(songerEditText);
                    KeyboardUtils.hideKeyboard(songEditText);
                } catch(JSONException e) {
                }
            } else {
                ToastUtils.show(HSingApplication.getInstance(),
                        R.string.feedback_music_input_song_name);
            }
        } else {
            ToastUtils.show(HSingApplication.getInstance(),
                    R.string.feedback_music_input_songer_name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog2.dismiss();
    }

    private static class FeedbackMusicSubmitHandler extends HttpHelper2.ResponseHandler {
        private WeakReference<FeedbackMusicActivity> activityRef;
        /**
         * onRequestStart uses this direct reference, while onSuccessResult uses activityRef.
         */
        private Activity activity;

        public FeedbackMusicSubmitHandler(FeedbackMusicActivity activity) {
            this.activity = activity;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRequestStart() {
            super.onRequestStart();
            if (activity != null && !activity.isFinishing()) {
                LoadingDialog2.show(activity, activity.getString(R.string.submiting), false);
            }
        }

        @Override
        public void onSuccessResult(int statusCode, Header[] headers, byte[] response) {
            // Dismissed before parsing, so every success outcome closes the dialog.
            LoadingDialog2.dismiss();
            try {
                String respStr = new String(response);
                JSONObject o = new JSONObject(respStr);
                // A missing or non-boolean key throws, and that is only logged, with no toast and
                // the screen left open.
                boolean success = o.getBoolean("response_data");
                if (success) {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.thx_feedback);
                    FeedbackMusicActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.submit_feedback_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailureResult(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // HTTP failure: the dialog closes and a failure toast is shown.
            LoadingDialog2.dismiss();
            ToastUtils.show(HSingApplication.getInstance(), R.string.submit_feedback_fail);
        }
    }
}
