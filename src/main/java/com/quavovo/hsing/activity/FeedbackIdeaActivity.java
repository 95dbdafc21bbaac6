/*
 * Collects a typed text feedback and submits it through FeedbackHelper, with a link to the song
 * feedback screen. onClick makes the five type radio buttons exclusive through selectRadioButton
 * and stores the matching FeedbackType. The Send menu item checks the network, then the type, then
 * the trimmed text, then the 280-character limit, before submitting. A weakly held response
 * handler shows LoadingDialog2 during the request and closes the screen when "response_data" is
 * true. onDestroy dismisses that shared dialog.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.FeedbackHelper;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.TopToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedbackIdeaActivity extends BasicActivity implements View.OnClickListener {
    /**
     * View that the over-limit TopToast is anchored to.
     */
    private View signAnchorView;
    private RadioButton productSuggestRb;
    private RadioButton usedDoubtRb;
    private RadioButton programBugRb;
    private RadioButton musicErrorRb;
    private RadioButton payErrorRb;
    private EditText feedbackEditText;
    private TextView feedbackMusicTextView;
    /**
     * Count label, set to 0/280 in findViews.
     */
    TextView limitTextView;

    /**
     * Holds only the non-null buttons from findViews; used to uncheck the others.
     */
    private List<RadioButton> radioButtons;
    private MenuItem sendMenuItem;

    /**
     * Set to true by selectRadioButton and never reset, so the send check only asks whether a type
     * was ever picked.
     */
    private boolean typeSelected;
    private FeedbackHelper.FeedbackType feedbackType;
    /**
     * Compared with 280 by isTextOverLimit: 280 passes and 281 is rejected.
     */
    int textLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_idea);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.feedback, backListener);
        findViews();
        // Must run after findViews, because it reads the button fields that findViews assigns.
        initRadioButtons();
    }

    private void initRadioButtons() {
        radioButtons = new ArrayList<RadioButton>();
        addToRadioButtons(productSuggestRb);
        addToRadioButtons(usedDoubtRb);
        addToRadioButtons(programBugRb);
        addToRadioButtons(musicErrorRb);
        addToRadioButtons(payErrorRb);
    }

    private void addToRadioButtons(RadioButton rb) {
        if (rb != null) {
            radioButtons.add(rb);
        }
    }

    private void findViews() {
        signAnchorView = findViewById(R.id.feedback_idea_sign_anchor_view);

        productSuggestRb = (RadioButton)findViewById(R.id.product_suggest_rb);
        usedDoubtRb = (RadioButton)findViewById(R.id.used_doubt_rb);
        programBugRb = (RadioButton)findViewById(R.id.program_bug_rb);
        musicErrorRb = (RadioButton)findViewById(R.id.music_error_rb);
        payErrorRb =(RadioButton)findViewById(R.id.pay_error_rb);

        feedbackEditText = (EditText)findViewById(R.id.feedback_idea_et);
        limitTextView = (TextView) findViewById(R.id.feedback_idea_limit_tv);
        feedbackMusicTextView = (TextView) findViewById(R.id.feedback_music);
        // The label is underlined through an HTML <u> tag and followed by "? ".
        Spanned text = Html.fromHtml("<u>" + getResources().getString(R.string.feedback_music) + "</u>? ");
        feedbackMusicTextView.setText(text);
        limitTextView.setText("0/280");

        feedbackEditText.addTextChangedListener(new FeedbackWordCountWatcher(this));
        setupEditText(feedbackEditText);

        productSuggestRb.setOnClickListener(this);
        usedDoubtRb.setOnClickListener(this);
        programBugRb.setOnClickListener(this);
        musicErrorRb.setOnClickListener(this);
        payErrorRb.setOnClickListener(this);

        feedbackMusicTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each type button checks itself, unchecks the rest and sets the type sent on submit.
        switch (v.getId()) {
            case R.id.product_suggest_rb:
                selectRadioButton(productSuggestRb);
                feedbackType = FeedbackHelper.FeedbackType.PRODUCT_SUGGEST;
                break;

            case R.id.used_doubt_rb:
                selectRadioButton(usedDoubtRb);
                feedbackType = FeedbackHelper.FeedbackType.USED_DOUBT;
                break;

            case R.id.program_bug_rb:
                selectRadioButton(programBugRb);
                feedbackType = FeedbackHelper.FeedbackType.PROGRAM_ERROR;
                break;

            case R.id.music_error_rb:
                selectRadioButton(musicErrorRb);
                feedbackType = FeedbackHelper.FeedbackType.ACCOMPANY_ERROR;
                break;

            case R.id.pay_error_rb:
                selectRadioButton(payErrorRb);
                feedbackType = FeedbackHelper.FeedbackType.PAY_EXCEPTION;
                break;
            case R.id.feedback_music:
                // Opens the song feedback screen.
                Intent feedbackMusic = new Intent(this, FeedbackMusicActivity.class);
                ActivityNavigator.startActivitySafely(this, feedbackMusic);
                break;
            default:
                break;
        }
    }

    /**
     * Exclusivity is kept by hand: the tapped button is checked and every other button in
     * radioButtons is unchecked.
     */
    private void selectRadioButton(RadioButton rb) {
        typeSelected = true;

        rb.setChecked(true);

        for (RadioButton button : radioButtons) {
            if (rb != button) {
                button.setChecked(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Send item always shows in the toolbar with its text; its id is handled in
        // onOptionsItemSelected.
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
            // No break here: after finish(), control falls into default, so the home item is also
            // passed to the superclass.
            case android.R.id.home:
                finish();
            default:
                flag = super.onOptionsItemSelected(item);
                break;
            case R.id.done_menu_id:
                // Offline, only a toast is shown, no request is made and the method returns true.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(HSingApplication.getInstance(),
                            getResources().getString(R.string.net_is_invalid_tip));
                    break;
                }
                String feedbackWord = feedbackEditText.getText().toString().trim();
                if (typeSelected) {
                    if (!TextUtils.isEmpty(feedbackWord)) {
                        // When over the limit, isTextOverLimit shows its own toast and nothing is
                        // sent.
                        if (feedbackType!= null && !isTextOverLimit()) {
                            FeedbackHelper.submit(feedbackType, feedbackWord, new FeedbackIdeaSubmitHandler(this));
                        }
                    } else {
                        ToastUtils.show(HSingApplication.getInstance(),
                                getResources().getString(R.string.feedback_input_feedback_idea));
                    }
                } else {
                    ToastUtils.show(HSingApplication.getInstance(),
                            getResources().getString(R.string.feedback_must_select_feedback_type));
                }
                break;
        }

        return flag;
    }

    private boolean isTextOverLimit() {
        if (textLength > 280) {
            // Shown at signAnchorView rather than as a regular toast.
            TopToast.showToast(getBaseContext(), signAnchorView, R.string.share_too_long);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LoadingDialog2 is used through static calls, so it is dismissed here in case a request
        // is still running when the screen goes.
        LoadingDialog2.dismiss();
    }

    /**
     * Holds the activity weakly, so a pending request does not keep a finished activity reachable.
     */
    private static class FeedbackIdeaSubmitHandler extends HttpHelper2.ResponseHandler {
        private WeakReference<FeedbackIdeaActivity> activityRef;

        public FeedbackIdeaSubmitHandler(FeedbackIdeaActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRequestStart() {
            super.onRequestStart();
            FeedbackIdeaActivity activity = activityRef.get();
            // No dialog is shown if the activity is gone or already finishing.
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
                // getBoolean throws if the key is missing or not a boolean; that and any parse
                // error only print a stack trace, with no toast.
                boolean success = o.getBoolean("response_data");
                if (success) {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.thx_feedback);
                    FeedbackIdeaActivity activity = activityRef.get();
                    // The activity may already have been collected, in which case only the toast
                    // appears.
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
