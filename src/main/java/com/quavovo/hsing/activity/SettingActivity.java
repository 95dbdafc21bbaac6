/*
 * Shows the settings screen. Two switches write notification preferences to `AppPrefs` as soon as
 * they change, and list rows open other screens. Clearing the cache and logging out each go
 * through a confirmation dialog that is created on first use. The screen listens for event 208 to
 * hide the loading dialog, report the outcome and refresh the cache size label. It subscribes in
 * `onCreate` and unsubscribes in `onDestroy` before tearing down its dialogs.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.views.SwitchButton;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.WorksCache;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

/**
 * 设置
 */
public class SettingActivity extends BasicActivity implements View.OnClickListener,
	 CompoundButton.OnCheckedChangeListener, EventDispatcher.EventListener {

	private SwitchButton msgRemindSwitch,bubbleTipSwitch;
	private AppPrefs settingsPrefs;

	private ConfirmDialog exitDialog;
	private ConfirmDialog clearCacheDialog;
	private TextView cacheSizeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.setting, backListener);

		initViews();
		// 208: cache cleared event
		EventDispatcher.getInstance().subscribe(this, 208);
	}

	private void initViews() {
		msgRemindSwitch = (SwitchButton) findViewById(R.id.activity_setting_open_msg_remind_switch);
		bubbleTipSwitch = (SwitchButton) findViewById(R.id.activity_setting_show_bubble_tip_switch);
		settingsPrefs = AppPrefs.getInstance();
		// The switches are seeded before their listeners are attached, so restoring the saved
		// state does not write it back to the preferences.
		msgRemindSwitch.setChecked(settingsPrefs.isRemindIfMessageBackground());
		bubbleTipSwitch.setChecked(settingsPrefs.isRemindIfMessage());
		msgRemindSwitch.setOnCheckedChangeListener(this);
		bubbleTipSwitch.setOnCheckedChangeListener(this);


		findViewById(R.id.activity_setting_open_msg_remind_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_show_bubble_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_account_binding_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_about_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_feedback_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_clear_cache_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_privacy_policy_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_exit_tv).setOnClickListener(this);
		cacheSizeText = (TextView) findViewById(R.id.activity_setting_cache_size_tv);
		// A null size text leaves the label as the layout defines it.
		String cacheSizeInText = WorksCache.getInstance().getCacheSizeText();
		if (null != cacheSizeInText) {
			cacheSizeText.setText(cacheSizeInText);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_setting_account_binding_layout:
				ActivityNavigator.startActivitySafely(SettingActivity.this,new Intent(this,AccountBindingActivity.class));
				break;
			case R.id.activity_setting_about_layout:
				ActivityNavigator.startActivitySafely(SettingActivity.this, new Intent(this,AboutEncoreActivity.class));
				break;
			case R.id.activity_setting_feedback_layout:
				ActivityNavigator.startActivitySafely(SettingActivity.this, new Intent(this, FeedbackIdeaActivity.class));
				break;
			case R.id.activity_setting_clear_cache_layout:
				showClearCacheDialog();
				break;
			case R.id.activity_setting_privacy_policy_layout:
				Intent it = new Intent(this,BaseWebViewActivity.class);
				it.putExtra("actionbar_title", getResources().getString(R.string.privacy_policy));
				it.putExtra("base_webview_url", ApiUrls.privacyUrl);
				ActivityNavigator.startActivitySafely(SettingActivity.this, it);
				break;
			case R.id.activity_setting_exit_tv:
				showExitDialog();
				break;
		}
	}



	/**
	 * The dialog is built with this activity, while its button labels come from `context`. The
	 * instance is stored in the field as well as returned.
	 */
	private ConfirmDialog createClearCacheDialog(Context context) {
		clearCacheDialog = new ConfirmDialog(this);
		clearCacheDialog.setGravity(Gravity.CENTER);
		clearCacheDialog.setMessage(R.string.is_confirm_clear_works_cache);
		clearCacheDialog.setNegativeButton(context.getString(R.string.no),
				new CancelDialogListener3(this));
		clearCacheDialog.setPositiveButton(context.getString(R.string.yes),
				new ClearCacheConfirmListener(this));
		return clearCacheDialog;
	}

	/**
	 * Builds the dialog on first use and avoids showing it twice when the row is tapped again.
	 */
	public void showClearCacheDialog() {
		if (clearCacheDialog == null) {
			clearCacheDialog = createClearCacheDialog(this);
		}
		if (clearCacheDialog.isShowing() == false)
			clearCacheDialog.show();
	}

	public void dismissClearCacheDialog() {
		if (clearCacheDialog != null)
			clearCacheDialog.dismiss();
		// Dropped after dismissal, so the next `showClearCacheDialog` builds a fresh dialog.
		clearCacheDialog = null;
	}




	private ConfirmDialog createExitDialog(Context context) {
		exitDialog = new ConfirmDialog(this);
		exitDialog.setGravity(Gravity.CENTER);
		exitDialog.setMessage(R.string.is_confirm_exit);
		exitDialog.setNegativeButton(context.getString(R.string.no),
				new DismissDialogListener2(this));
		exitDialog.setPositiveButton(context.getString(R.string.yes),
				new LogoutConfirmListener(this));
		return exitDialog;
	}

	public void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = createExitDialog(this);
		}
		if (exitDialog.isShowing() == false)
			exitDialog.show();
	}

	/**
	 * Unlike the cache dialog, this keeps the instance for reuse; `releaseExitDialog` is what
	 * drops it.
	 */
	public void dismissExitDialog() {
		if (exitDialog != null)
			exitDialog.dismiss();
	}

	public void releaseExitDialog() {
		dismissExitDialog();
		exitDialog = null;
	}





	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		switch (btn.getId()) {
			case R.id.activity_setting_open_msg_remind_switch:
				settingsPrefs.setRemindIfMessageBackground(isChecked);
				break;
			case R.id.activity_setting_show_bubble_tip_switch:
				settingsPrefs.setRemindIfMessage(isChecked);
				break;
		}
	}


	@Override
	protected void onDestroy() {
		// Unsubscribing first stops event 208 from arriving while the dialogs are being torn down.
		EventDispatcher.getInstance().unsubscribe(this);
		dismissClearCacheDialog();
		releaseExitDialog();
		LoadingDialog2.dismiss();
		super.onDestroy();
	}



	@Override
	public void onEvent(EventDispatcher.Event e) {
		// Ignores events once the activity is finishing, so no toasts or label updates occur
		// during teardown.
		if (isFinishing()) {
			return;
		}

		switch (e.id) {
			case 208: {
				LoadingDialog2.dismiss();
				// `cacheHit` carries the success flag of the clear; the size is re-read either way
				// so the label reflects what remains.
				if (e.cacheHit) {
					ToastUtils.show(getApplicationContext(),R.string.cache_cleared);
				} else {
					ToastUtils.show(getApplicationContext(),R.string.clear_fail);
				}

				String cacheSizeInText = WorksCache.getInstance().getCacheSizeText();

				if (null != cacheSizeInText) {
					cacheSizeText.setText(cacheSizeInText);
				}

				break;
			}
		}

	}
}
