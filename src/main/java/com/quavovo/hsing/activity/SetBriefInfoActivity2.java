/*
 * Collects the required profile fields (nickname, avatar, gender, zone, birthday) and, once all
 * are valid, uploads the cropped portrait and the basic info through `UserPortraitManager`. The
 * zone comes from `SelectZoneActivity2` through request 1 and result 2. The cropped avatar comes
 * back through request 3 and is kept until the done button is pressed. The two manager callbacks
 * each set a flag, and whichever arrives last after a successful info update opens
 * `RecomFocusAct`. The back key and back press are swallowed so the screen cannot be left before
 * completion.
 */
package com.quavovo.hsing.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mvp.RecomFocusAct;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserPortraitManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.TopToast;

import java.io.File;

public class SetBriefInfoActivity2 extends BasicActivity implements
        View.OnClickListener, View.OnFocusChangeListener , UserPortraitManager.PortraitListener{


    EditText nickEdit;
    Button deleteNickButton;
    int ageIndex;
    int genderIndex;
    private RoundImageView avatarView;
    boolean hasFocusFlag;
    boolean nickFocused;
    private Intent cropIntent;
    private RadioButton manRadio, womanRadio;
    private RelativeLayout zoneLayout;
    private TextView zoneText;
    private TextView doneButton;
    private Zone selectedZone;
    private RelativeLayout birthdayLayout;
    TextView birthdayText;
    private DatePickerDialog birthdayPicker;
    private View anchorView;
    /**
     * Stays 0 unless the intent carries "want_to" equal to 2.
     */
    private int wantToMode = 0;
    private String phoneEncode;
    private String password;
    /**
     * Starts at 1; `onClick` computes the sex sent to the server separately, as 0 for man and 1
     * otherwise.
     */
    private int sexValue = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_profile);
        ToolbarUtils.setTitleRes(getToolbar(), this, R.string.complete_info);
        // Registered before any upload can start and removed in `onDestroy`, so the portrait and
        // info callbacks reach this screen.
        UserPortraitManager.getInstance().addListener((UserPortraitManager.PortraitListener) this);
        readIntentExtras();
        bindViews();
        bindClickListeners();
    }


    /**
     * Returning true without inflating anything means no menu items appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * The phone and password extras are read only when "want_to" is 2; otherwise both stay null.
     */
    private void readIntentExtras() {
        if (getIntent().getIntExtra("want_to", 0) == 2) {
            wantToMode = 2;
            phoneEncode = getIntent().getStringExtra("phone_number_encode");
            password = getIntent().getStringExtra("password");
        }
    }

    private void bindViews() {
        nickEdit = (EditText) findViewById(R.id.profile_nick_et);
        avatarView = (RoundImageView) findViewById(R.id.profile_avatar_riv);
        deleteNickButton = (Button) findViewById(R.id.profile_delete_nick_btn);
        doneButton = (TextView) findViewById(R.id.profile_done_tv);
        final RoundImageView cameraImage = (RoundImageView) findViewById(R.id.profile_camera_riv);
        manRadio = (RadioButton) findViewById(R.id.profile_sex_man_rb);
        womanRadio = (RadioButton) findViewById(R.id.profile_sex_woman_rb);
        zoneLayout = (RelativeLayout) findViewById(R.id.profile_zone_rlayout);
        birthdayLayout = (RelativeLayout) findViewById(R.id.profile_birthday_rlayout);
        zoneText = (TextView) findViewById(R.id.profile_zone_tv);
        birthdayText = (TextView) findViewById(R.id.profile_birthday_tv);

        avatarView.setBorder(2.0f, HSingApplication.getInstance().getResources().getColor(R.color.pure_white));
        anchorView = findViewById(R.id.profile_anchor_view);
        // Keeps the keyboard hidden on entry even though the nickname field is the first input.
        KeyboardUtils.hideKeyboard(nickEdit);
        nickEdit.addTextChangedListener(new NickNameTextWatcher(this, nickEdit, 30, true));
        nickEdit.setOnFocusChangeListener(this);
        avatarView.setOnClickListener(new HideKeyboardClickListener(this));
        deleteNickButton.setOnClickListener(new ClearTextClickListener(this));
    }

    private void bindClickListeners() {
        doneButton.setOnClickListener(this);
        zoneLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
    }



    /**
     * Opens the picker at the date already shown, or at 1995-01-01 when the text is empty. The
     * text must be year-month-day joined by "-"; any other form makes `parseInt` or the array
     * index throw.
     */
    private void showBirthdayPicker() {
        BirthdaySetListener birthdaySetListener = new BirthdaySetListener(this);
        String birthday =  birthdayText.getText().toString().trim();
        if (TextUtils.isEmpty(birthday)) {
            int year = Integer.valueOf("1995-01-01".split("-")[0]);
            // `DatePickerDialog` months are 0-based, so for "1995-01-01" January becomes month 0.
            int month = Integer.valueOf("1995-01-01".split("-")[1]) - 1;
            int day = Integer.valueOf("1995-01-01".split("-")[2]);
            birthdayPicker = new DatePickerDialog(this, birthdaySetListener, year, month, day);
            birthdayPicker.setCancelable(true);
        } else {
            String[] bDate = birthday.split("-");
            int year = Integer.parseInt(bDate[0]);
            // Same 0-based shift for a stored date: "1990-07-15" opens at year 1990, month 6, day
            // 15.
            int month = Integer.parseInt(bDate[1]) - 1;
            int day = Integer.parseInt(bDate[2]);
            birthdayPicker = new DatePickerDialog(this, birthdaySetListener, year, month, day);
            birthdayPicker.setCancelable(true);
        }
        birthdayPicker.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.profile_zone_rlayout:
                // Passes the current zone text so the zone picker can highlight it.
                String zn = zoneText.getText().toString().trim();
                Intent intent = new Intent(this, SelectZoneActivity2.class);
                intent.putExtra("extra_name", zn);
                startActivityForResult(intent, 1);
                break;
            case R.id.profile_birthday_rlayout:
                showBirthdayPicker();
                break;
            case R.id.profile_done_tv:
                String nick = nickEdit.getText().toString().trim();
                String area = zoneText.getText().toString().trim();
                String birthday = birthdayText.getText().toString().trim();
                // The checks run in order and stop at the first failure, each with its own toast.
                // The punctuation check comes before the empty check, and the gender must be
                // chosen before its value is computed.
                if (TextFormatUtils.isMostlyPunctuation(nick) ){
                    ToastUtils.show(HSingApplication.getInstance(),R.string.nick_cant_contain_expression);
                    break;
                }
                if (TextUtils.isEmpty(nick)) {
                    ToastUtils.show(HSingApplication.getInstance(),R.string.nick_is_empty);
                    break;
                }
                if (!manRadio.isChecked() && !womanRadio.isChecked()) {
                    ToastUtils.show(HSingApplication.getInstance(),R.string.sex_is_empty);
                    break;
                }
                // Man maps to 0 and woman to 1.
                int sex = manRadio.isChecked() ? 0 : 1;
                if (TextUtils.isEmpty(area)) {
                    ToastUtils.show(HSingApplication.getInstance(),R.string.zone_is_empty);
                    break;
                }
                if (TextUtils.isEmpty(birthday)) {
                    ToastUtils.show(HSingApplication.getInstance(),R.string.birthday_is_empty);
                    break;
                }
                if (NetworkUtils.isNetworkConnected()) {
                    // A cropped portrait is required. Without one, nothing is uploaded and the
                    // user is asked to add a portrait.
                    if (cropIntent != null) {
                        // Cleared before the upload so an answer from an earlier attempt cannot
                        // count toward this one.
                        portraitAnswered = false;
                        // Replays the stored crop result to the manager as request 3 with result
                        // code 1, then sends the basic info. The two answers arrive in
                        // `onPortraitChanged` and `onUpdateResult`.
                        UserPortraitManager.handleActivityResult(this, 3, 1, cropIntent,
                                this);
                        UserPortraitManager.getInstance().updateBaseInfo(nick,sex,selectedZone,birthday);
                    } else {
                        ToastUtils.show(HSingApplication.getInstance(), R.string.upload_portrait_is_better);
                    }
                } else {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.profile_nick_et:
                nickFocused = hasFocus;
                // The clear button is shown only while the field has focus and holds text.
                if (hasFocus && nickEdit.getText().toString().length() > 0) {
                    deleteNickButton.setVisibility(View.VISIBLE);
                } else {
                    deleteNickButton.setVisibility(View.GONE);
                }
                break;
        }

    }

    private boolean isReady = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and shows a hint under `anchorView` instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TopToast.showToast(this, anchorView, R.string.please_complete_info);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Left empty so a back press is swallowed here too.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the manager's state and detaches this listener, so a later screen starts without
        // this screen's pending upload.
        UserPortraitManager.reset();
        UserPortraitManager.getInstance().removeListener(this);
        UserPortraitManager.getInstance().unregister();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // `data` is assumed to be non-null with a zone set, since `SelectZoneActivity2` always
        // sends one with result 2.
        if (requestCode == 1 && resultCode == 2) {
            selectedZone = (Zone) data.getSerializableExtra("zone_data");
            zoneText.setText(selectedZone.name);
        } else {
            // Request 3 is the crop step. The cropped file is shown right away and its intent is
            // kept, so the upload can be replayed when the user presses done.
            if (requestCode == 3) {
                final Drawable dr = Drawable.createFromPath(FileUtils.getPhotosDir() + File.separator
                        + "crop_portrait.jpg");
                avatarView.setImageDrawable(dr);
                cropIntent = data;
            } else {
                // Any other result, such as picking or cropping steps, is handed to the manager,
                // which reports back through this listener.
                UserPortraitManager.handleActivityResult(this, requestCode, resultCode, data, this);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Together with `portraitAnswered`, this lets whichever callback arrives second start the next
     * screen. Navigation needs a successful info update; the portrait answer is required but may
     * be a failure.
     */
    private boolean avatarUploaded;
    private boolean portraitAnswered;

    /**
     * Records success, and moves on when the portrait's answer (event 104) came first.
     */
    @Override
    public void onUpdateResult(boolean success) {
        if (success) {
            avatarUploaded = true;
            if (portraitAnswered) {
                startActivity(new Intent(this, RecomFocusAct.class));
            }
        } else {
            ToastUtils.show(HSingApplication.getInstance(),R.string.upload_fail);
        }
    }

    /**
     * Moves to RecomFocusAct if onUpdateResult already reported success, else leaves that to it. A
     * failed portrait shows a toast but does not block that step.
     */
    @Override
    public void onPortraitChanged(String fileName, boolean success) {
        System.out.println("filePath"+fileName+success);
        // Set before the failure check, so a failed portrait still counts as answered.
        portraitAnswered = true;
        if (!success) {
            ToastUtils.show(HSingApplication.getInstance(),R.string.upload_portrait_fail);
        }
        if (avatarUploaded) {
            startActivity(new Intent(this, RecomFocusAct.class));
        }
    }


    /**
     * Intentionally left empty, so leaving the app triggers no extra handling here.
     */
    @Override
    protected void onUserLeaveHint() {

    }
}
