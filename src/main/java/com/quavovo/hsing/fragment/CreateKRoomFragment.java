/*
 * Lets the user start creating a KTV room once the server's limit check allows it. KtvRoomManager
 * is asked for the limit when the fragment starts and again on each tap of the create button. Its
 * answer arrives in onLimitChecked, which sets the button's text and enabled state. The first
 * answer only updates the button, while later ones open either the pay-to-create dialog or the
 * not-enough-coins dialog, whose buttons are handled by the small listener classes in this
 * package. The fragment adds itself to the manager in onActivityCreated and removes itself in
 * onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class CreateKRoomFragment extends Fragment implements View.OnClickListener, KtvRoomManager.RoomListener {

	private ImageView backgroundView;
	private TextView createTextView;

	private ConfirmDialog coinDialog;
	private ConfirmDialog createDialog;

	/**
	 * True until the first onLimitChecked, so the start-up check never opens a dialog on its own.
	 */
	private boolean firstLoad = true;
	// 可以创建tv
	private boolean canCreate;
	// 确认创建tv
	private boolean confirmCreate;

	/**
	 * Kept in a field so onDestroy can detach it from the view and recycle it.
	 */
	private Bitmap backgroundBitmap;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = LayoutInflater.from(HSingApplication.getInstance())
				.inflate(R.layout.fragment_create_kroom, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered before checkLimit is called, so the answer has a listener to reach.
		KtvRoomManager.getInstance().addListener(this);

		// The spinner is dismissed in onLimitChecked, or right away when offline.
		LoadingDialog2.show(getActivity(), R.string.loading);
		if (NetworkUtils.isNetworkConnected()) {
			// 请求服务器
			KtvRoomManager.getInstance().checkLimit();
		} else {
			LoadingDialog2.dismiss();
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
		initViews();
		bindListeners();
	}

	private void initViews() {
		backgroundView = (ImageView) getView().findViewById(R.id.create_kroom_bg_iv);
		backgroundBitmap = BitmapUtils.decodeResourceStream(getActivity().getResources(), R.drawable.create_kroom_bg, null);
		backgroundView.setImageBitmap(backgroundBitmap);

		createTextView = (TextView) getView().findViewById(R.id.create_kroom_create_tv);
	}

	private void bindListeners() {
		createTextView.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		dismissCoinDialog();
		dismissCreateDialog();
		// The bitmap is detached from the view before recycling, so the view never draws a
		// recycled bitmap.
		if (backgroundView != null) {
			backgroundView.setImageBitmap(null);
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		// Stops the singleton manager from calling back into a destroyed fragment.
		KtvRoomManager.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_kroom_create_tv:
			if (NetworkUtils.isNetworkConnected()) {
				// The loading dialog stays up until onLimitChecked. Once the start-up answer has
				// come back, firstLoad is false and this answer opens a dialog.
				LoadingDialog2.show(getActivity(), R.string.loading, true);
				KtvRoomManager.getInstance().checkLimit();
			} else {
				ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
			}
			break;
		}
	}

	@Override
	public void onRoomCreated(boolean success, int code, KRoom room) {
	}

	@Override
	public void onHotRoomsLoaded(boolean success, ArrayList<KRoom> songRooms) {
	}

	@Override
	public void onRoomSearched(boolean success, KRoom room) {
	}

	@Override
	public void onRoomDeleted(boolean isSuccess, int errorCode) {
	}

	@Override
	public void onRoomPicUpdated(boolean success, int errorCode, KRoom songRoomBase) {
	}

	@Override
	public void onMyRoomsLoaded(boolean success, ArrayList<KRoom> myRooms, ArrayList<KRoom> followedRooms) {

	}

	@Override
	public void onLimitChecked(boolean success, int limitType) {
		LoadingDialog2.dismiss();
		if (success) {
			// 是不是可以创建
			switch (limitType) {
			case 0:
				canCreate = true;
				confirmCreate = true;
				break;
			case 1:
				canCreate = true;
				confirmCreate = false;
				break;
			case 2:
				canCreate = false;
				confirmCreate = true;
				break;
			}
		}
		if (canCreate) {
			createTextView.setText(HSingApplication.getInstance().getString(R.string.create_kroom));
			createTextView.setEnabled(true);
		} else {
			createTextView.setText(HSingApplication.getInstance().getString(R.string.everyone_only_can_create_one_kroom));
			createTextView.setEnabled(false);
		}
		// The start-up call only sets the button; each later call, which comes from a tap, shows
		// one of the two dialogs.
		if (firstLoad) {
			firstLoad = false;
		} else {
			if (confirmCreate) {
				showCreateDialog();
			} else {
				showCoinDialog();
			}
		}
	}

	@Override
	public void onHotMusicLoaded(boolean success, ArrayList<Song> songs, int pageFrom) {
	}

	@Override
	public void onCachedHotRoomsLoaded(boolean success, ArrayList<KRoom> songs) {

	}

	// 金币不够的dialog
	private ConfirmDialog buildCoinDialog() {
		coinDialog = new ConfirmDialog(getActivity());
		coinDialog.setGravity(Gravity.CENTER);
		coinDialog.setMessage(R.string.coin_not_enough);
		// Both buttons also dismiss the shared LoadingDialog2; go-to-pay additionally opens the
		// wallet.
		coinDialog.setNegativeButton(HSingApplication.getInstance().getString(R.string.cancel), new CoinDialogCancelListener(this));
		coinDialog.setPositiveButton(HSingApplication.getInstance().getResources().getString(R.string.go_to_pay), new GoToPayListener(this));
		return coinDialog;
	}

	public void showCoinDialog() {
		// A new dialog is built on each call and stored in the field, so dismissCoinDialog targets
		// the most recent one.
		coinDialog = buildCoinDialog();
		if (!coinDialog.isShowing()) {
			coinDialog.show();
		}
	}

	public void dismissCoinDialog() {
		// Null until a coin dialog has been shown; onDestroy calls this.
		if (coinDialog != null) {
			coinDialog.dismiss();
		}
	}

	// 扣费创建的dialog
	private ConfirmDialog buildCreateDialog() {
		createDialog = new ConfirmDialog(getActivity());
		createDialog.setGravity(Gravity.CENTER);
		createDialog.setMessage(R.string.sure_create_by_cost_100_coin);
		// Continue opens EditKRoomActivity; cancel only closes the dialog.
		createDialog.setPositiveButton(HSingApplication.getInstance().getResources().getString(R.string.continue_create), new ContinueCreateListener(this));
		createDialog.setNegativeButton(getString(R.string.cancel), new CreateCancelListener(this));
		return createDialog;
	}

	public void showCreateDialog() {
		createDialog = buildCreateDialog();
		if (!createDialog.isShowing()) {
			createDialog.show();
		}
	}

	public void dismissCreateDialog() {
		if (createDialog != null) {
			createDialog.dismiss();
		}
	}
}
