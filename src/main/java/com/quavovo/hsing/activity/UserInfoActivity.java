package com.quavovo.hsing.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.km.kmusic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.UserInfoUpdateTask;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.AvatarUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.UserPortraitManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;

/**
 * The current user's profile: portrait, nick, sex, zone, birthday and sign. Nick and sign open
 * their editors, zone opens SelectZoneActivity type 1, sex and birthday are saved here through
 * UserInfoUpdateTask (types 2 and 5, result event 401), and the portrait is cropped to
 * crop_portrait.jpg and uploaded with AvatarUtils.uploadHeadPhoto.
 */
public class UserInfoActivity extends BasicActivity implements View.OnClickListener,
        EventDispatcher.EventListener, AvatarUtils.UploadCallback {

    private RoundImageView avatarView;
    private TextView nickText, sexText, zoneText, birthdayText, signText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.user_info_title, backListener);
        avatarView = (RoundImageView) findViewById(R.id.user_info_avatar_riv);
        nickText = (TextView) findViewById(R.id.user_info_nick_tv);
        sexText = (TextView) findViewById(R.id.user_info_sex_tv);
        zoneText = (TextView) findViewById(R.id.user_info_zone_tv);
        birthdayText = (TextView) findViewById(R.id.user_info_birthday_tv);
        signText = (TextView) findViewById(R.id.user_info_sign_tv);
        findViewById(R.id.user_info_avatar_rl).setOnClickListener(this);
        findViewById(R.id.user_info_nick_rl).setOnClickListener(this);
        findViewById(R.id.user_info_sex_rl).setOnClickListener(this);
        findViewById(R.id.user_info_zone_rl).setOnClickListener(this);
        findViewById(R.id.user_info_birthday_rl).setOnClickListener(this);
        findViewById(R.id.user_info_sign_rl).setOnClickListener(this);
        // 401: result of a field update; 402: the cached profile changed.
        EventDispatcher.getInstance().subscribe(this, 401, 402);
        ImageLoader.getInstance().displayImage(UserInfoManager.getInstance().getCurrentUser().headImg,
                avatarView, HSingApplication.loginOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUserInfo();
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().unsubscribe(this);
        AvatarUtils.resetDialog();
        UserPortraitManager.reset();
        LoadingDialog2.dismiss();
        super.onDestroy();
    }

    private void showUserInfo() {
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        nickText.setText(user.nick);
        sexText.setText(user.sex == 0 ? R.string.boy : R.string.girl);
        zoneText.setText(user.zone);
        birthdayText.setText(user.birthday);
        signText.setText(user.sign);
    }

    @Override
    public void onClick(View v) {
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        switch (v.getId()) {
            case R.id.user_info_avatar_rl:
                UserPortraitManager.showPortraitChooser(this);
                break;
            case R.id.user_info_nick_rl:
                startActivity(new Intent(this, EditNickActivity.class));
                break;
            case R.id.user_info_sex_rl:
                AvatarUtils.showGenderDialog(this, user.sex);
                break;
            case R.id.user_info_zone_rl:
                Intent intent = new Intent(this, SelectZoneActivity.class);
                intent.putExtra("extra_type", 1);
                startActivity(intent);
                break;
            case R.id.user_info_birthday_rl:
                showBirthdayPicker(user.birthday);
                break;
            case R.id.user_info_sign_rl:
                startActivity(new Intent(this, EditSignActivity.class));
                break;
        }
    }

    /**
     * Starts at the saved birthday ("year-month-day", month from 1), or 1995-1-1 when none is set.
     */
    private void showBirthdayPicker(String birthday) {
        int year = 1995, month = 0, day = 1;
        if (!TextUtils.isEmpty(birthday)) {
            String[] parts = birthday.split("-");
            if (parts.length == 3) {
                year = Integer.parseInt(parts[0].trim());
                month = Integer.parseInt(parts[1].trim()) - 1;
                day = Integer.parseInt(parts[2].trim());
            }
        }
        new DatePickerDialog(this, new UserBirthdaySetListener(this, birthday), year, month, day).show();
    }

    /**
     * Called by UserBirthdaySetListener with a date that differs from the saved one.
     */
    final void onBirthdaySet(String birthday) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(this, R.string.net_is_invalid_tip);
            return;
        }
        LoadingDialog2.show(this, R.string.saving, false);
        new UserInfoUpdateTask(5, "birthday", birthday, null).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the crop of crop_portrait.jpg; camera and album results go on to the crop.
        if (requestCode == 3) {
            if (resultCode != Activity.RESULT_CANCELED) {
                AvatarUtils.uploadHeadPhoto(this, false, this);
            }
        } else {
            UserPortraitManager.handleActivityResult(this, requestCode, resultCode, data, null);
        }
    }

    @Override
    public void onUploaded(String path, boolean isSuccess) {
        if (isSuccess && !isFinishing()) {
            Drawable drawable = Drawable.createFromPath(path);
            if (drawable != null) avatarView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        if (isFinishing()) return;
        switch (event.id) {
            case 401:
                // Only sex (2) and birthday (5) are saved from this screen; the editors it opens
                // report their own results.
                int type = (Integer) event.payload;
                if (type == 2 || type == 5) {
                    LoadingDialog2.dismiss();
                    if (!event.showErrorIfAny()) {
                        ToastUtils.show(this, event.cacheHit ? R.string.modify_success : R.string.net_is_invalid_tip);
                    }
                }
                break;
            case 402:
                showUserInfo();
                break;
        }
    }
}
