package com.quavovo.hsing.presenter;

import JNI.pack.KRoomJNI;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.listener.OnStringListener;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ConfirmDialog2;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.PasswordDialog;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs of a singing room: the entry password, leave and stop-singing confirmations, errors,
 * the retry offer after a lost link, and the owner's role menu for one user. Taps in the room's
 * views come here too and go on to the activity through PresenterCallback. The callback may be
 * null when only the role menu is used.
 */
public class RoomManagerDialog implements OnStringListener, AdapterView.OnItemClickListener {

	public interface PresenterCallback {
		void showUserDrawer();
		void hideUserDrawer();
		void showUserCard(KRoomUserInfo userInfo);
		void stopRecording();
		void joinRoom(String pwd);
		void removeCurrentMic();
		void reconnectRoom();
		void leaveOnError();
	}

	// what a confirm dialog's button does besides closing it
	private static final int ACTION_FINISH = 1;
	private static final int ACTION_STOP_MIC = 2;
	private static final int ACTION_RETRY = 3;

	private Activity activity;
	private PresenterCallback callback;
	private PasswordDialog passwordDialog;
	private ConfirmDialog confirmDialog;
	private ActionMenu roleMenu;
	private int roleTargetUid;

	public RoomManagerDialog(Activity activity, PresenterCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void release() {
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		if (roleMenu != null) {
			roleMenu.dismiss();
		}
		passwordDialog = null;
		confirmDialog = null;
		roleMenu = null;
		callback = null;
	}

	/**
	 * The owner's menu for one user: each row sets a role (admin, VIP, muted) or, when the user
	 * already has it, takes it back (role 10). The row's item id is the role to set; 0 only closes
	 * the menu.
	 */
	public void showManager(Activity activity, KRoomUserInfo userInfo) {
		roleTargetUid = userInfo.getUid();
		int role = userInfo.getRole();
		List<ListDialogs.ListItem> items = new ArrayList<ListDialogs.ListItem>();
		if (role == 400) {
			items.add(new ListDialogs.ListItem(R.string.cancel_manager, false, 0, 10));
		} else {
			items.add(new ListDialogs.ListItem(R.string.set_as_manager, false, 0, 400));
		}
		if (role == 300) {
			items.add(new ListDialogs.ListItem(R.string.cancel_vip, false, 0, 10));
		} else {
			items.add(new ListDialogs.ListItem(R.string.set_as_vip, false, 0, 300));
		}
		// as on the card's mute button, only guests can be muted
		if (role == 2000) {
			items.add(new ListDialogs.ListItem(R.string.cancel_ban_to_post, false, 0, 10));
		} else if (role == 10) {
			items.add(new ListDialogs.ListItem(R.string.ban_to_post, false, 1, 2000));
		}
		items.add(new ListDialogs.ListItem(R.string.cancel, false, 0, 0));
		roleMenu = ListDialogs.createListDialog(activity, items, this);
		roleMenu.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		roleMenu.dismiss();
		if (id == 0) {
			return;
		}
		// The result comes back as room event 615 (or 626 when the admin list is full).
		if (NetworkUtils.isNetworkConnected()) {
			KRoomJNI.setRole(roleTargetUid, (int) id);
		} else {
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
	}

	public void confirmLeave() {
		showConfirm(activity.getString(R.string.kroom_sure_exit), activity.getString(R.string.kroom_exit),
				ACTION_FINISH, activity.getString(R.string.cancel), 0);
	}

	public void onCloseClicked() {
		showConfirm(activity.getString(R.string.kroom_sure_stop_sing), activity.getString(R.string.confirm),
				ACTION_STOP_MIC, activity.getString(R.string.cancel), 0);
	}

	/**
	 * Retry joins again with the last password; the other button leaves the room.
	 */
	public void showRetryDialog(String message, String exitText) {
		showConfirm(message, activity.getString(R.string.retry), ACTION_RETRY, exitText, ACTION_FINISH);
		confirmDialog.setCancelable(false);
	}

	/**
	 * The 4 digits go to the callback's joinRoom. The dialog's own close button leaves the room.
	 */
	public void showPasswordDialog() {
		if (passwordDialog == null) {
			passwordDialog = new PasswordDialog(activity);
			passwordDialog.setPasswordListener(this);
		}
		if (!passwordDialog.isShowing()) {
			passwordDialog.show();
		}
	}

	@Override
	public void onString(String text) {
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
			if (callback != null) {
				callback.joinRoom(text);
			}
		}
	}

	/**
	 * Fatal: singing stops and the room is left.
	 */
	public void showError(String message) {
		if (callback != null) {
			callback.leaveOnError();
		}
		ToastUtils.show(HSingApplication.getInstance(), message);
		activity.finish();
	}

	public void showErrorTip(String message) {
		ToastUtils.show(HSingApplication.getInstance(), message);
	}

	public void showUserInfo(KRoomUserInfo userInfo) {
		if (callback != null) {
			callback.showUserCard(userInfo);
		}
	}

	public void showAudienceList() {
		if (callback != null) {
			callback.showUserDrawer();
		}
	}

	public void closeDrawer() {
		if (callback != null) {
			callback.hideUserDrawer();
		}
	}

	public void cancelMic() {
		if (callback != null) {
			callback.stopRecording();
		}
	}

	private void showConfirm(String message, String positiveText, int positiveAction, String negativeText,
			int negativeAction) {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		confirmDialog = new ConfirmDialog(activity);
		confirmDialog.setMessage(message);
		confirmDialog.setPositiveButton(positiveText, new ActionListener(positiveAction));
		confirmDialog.setNegativeButton(negativeText, new ActionListener(negativeAction));
		confirmDialog.show();
	}

	private class ActionListener implements DialogHelper.DialogClickListener {
		private final int action;

		ActionListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(ConfirmDialog2 dialog, int which) {
			dialog.dismiss();
			switch (action) {
				case ACTION_FINISH:
					activity.finish();
					break;
				case ACTION_STOP_MIC:
					if (callback != null) {
						callback.removeCurrentMic();
					}
					break;
				case ACTION_RETRY:
					if (callback != null) {
						callback.reconnectRoom();
					}
					break;
			}
		}
	}
}
