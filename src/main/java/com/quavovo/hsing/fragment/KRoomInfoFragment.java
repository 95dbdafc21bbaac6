/*
 * Shows a room's settings screen: the cover image, name, number, owner, admin and VIP avatar rows,
 * an optional silence row, the entry permission, the intro and the bulletin. `roomInfo` arrives
 * through `setArguments`. `onCreate` copies the user lists from `KRoomJNI`, and `initViews` builds
 * every row through `setupSettingRow` once the activity exists. The owner edits text through
 * `EditActivity`, whose savers write back through `KRoomJNI`. List management opens
 * `KRoomSettingActivity`. Event 9206 and `onLoaded` repaint the screen. A cover change runs from
 * event 108 through `KtvRoomManager.updateRoomPic` to `onRoomPicUpdated`. Listeners registered in
 * `onCreate` and `onActivityCreated` are removed again in `onDestroy`.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KRoomJNI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.activity.EditActivity.SaveListener;
import com.quavovo.hsing.activity.KRoomActivity;
import com.quavovo.hsing.activity.KRoomSettingActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.event.EventDispatcher.EventListener;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.KRoomListener;
import com.quavovo.hsing.listener.OnUserIntListener;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.KtvRoomManager.RoomListener;
import com.quavovo.hsing.utils.PhotoPicker;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.kroomcard.KRoomCardPopup;
import com.quavovo.hsing.views.kroomcard.KRoomCardPopup.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KRoomInfoFragment extends Fragment implements OnClickListener,
		EventListener, KRoomListener, OnUserIntListener, RoomListener,
		OnRefreshListener {

	private ImageView roomBgView;
	private TextView coverModifyView;
	private TextView roomNumberView;
	/**
	 * Package-private, like the other non-private rows and fields here, because
	 * `RoomInfoRefreshTask` reads and writes them directly.
	 */
	TextView roomDescView;

	RelativeLayout ownerRow;
	private RelativeLayout adminRow;
	private RelativeLayout vipRow;
	private RelativeLayout silenceRow;
	RelativeLayout enterPermissionRow;
	RelativeLayout profileRow;
	RelativeLayout announcementRow;

	/**
	 * Read once from `KRoomJNI` in `onCreate`; neither event 9206 nor `RoomInfoRefreshTask`
	 * reloads it.
	 */
	KRoomUserInfo owner;
	/**
	 * These three lists are local copies of the `KRoomJNI` lists, refilled on event 9206 and
	 * passed as extras to `KRoomSettingActivity`.
	 */
	private ArrayList<KRoomUserInfo> adminList;
	private ArrayList<KRoomUserInfo> vipList;
	private ArrayList<KRoomUserInfo> silencedList;

	KRoomInfo roomInfo;
	/**
	 * Computed once in `onCreate` from the room's owner uid; it decides which rows show an arrow
	 * and which clicks lead to editing.
	 */
	private boolean isRoomOwner;

	/**
	 * Only set from the admin list as it stands in `onCreate`; event 9206 refreshes the list but
	 * never recomputes this flag.
	 */
	private boolean isRoomAdmin;

	private KRoomCardPopup settingsPopup;
	/**
	 * Set when event 108 delivers a `File`, and decoded again in `onRoomPicUpdated` to show the
	 * new cover without downloading it.
	 */
	private File coverFile;

	/**
	 * Filled in `initViews`; compared with `owner`'s uid to choose what the first row shows.
	 */
	int myUserId;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null) {
			roomInfo = (KRoomInfo) args.getSerializable("extra_kroom_info");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids 108, 9206 and 9207 are the only cases `onEvent` handles; `onDestroy` unsubscribes
		// all of them.
		EventDispatcher.getInstance().subscribe(this, 108, 9206, 9207);
		KRoomEventDispatcher.getInstance().addListener(this);
		adminList = new ArrayList<KRoomUserInfo>();
		vipList = new ArrayList<KRoomUserInfo>();
		silencedList = new ArrayList<KRoomUserInfo>();
		// `KRoomJNI` may return null for any list; in that case the local copy simply stays empty
		// rather than failing.
		if (KRoomJNI.getAdminUsers() != null) {
			adminList.addAll(KRoomJNI.getAdminUsers());
		}
		if (KRoomJNI.getVipUsers() != null) {
			vipList.addAll(KRoomJNI.getVipUsers());
		}
		if (KRoomJNI.getBlackUsers() != null) {
			silencedList.addAll(KRoomJNI.getBlackUsers());
		}
		// Ownership is a plain uid comparison between the room's owner field and the logged-in
		// user.
		isRoomOwner = roomInfo.getOwner() == HSingApplication.getInstance()
				.getUid();
		owner = KRoomJNI.getOwnerInfo();
		// The viewer counts as an admin only if their uid is in the admin list; the loop stops at
		// the first match.
		for (KRoomUserInfo admin : adminList) {
			if (admin.getUid() == HSingApplication.getInstance().getUid()) {
				isRoomAdmin = true;
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kroom_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here, after views can exist, because its callbacks (`onLoaded`,
		// `onRoomPicUpdated`) touch views.
		KtvRoomManager.getInstance().addListener(this);
		initViews();
	}

	private void initViews() {
		myUserId = HSingApplication.getInstance().getUid();
		// The popup sends card button presses back through `onUserInt` and redisplay requests
		// through `onRefresh`; it is torn down in `onDestroy`.
		settingsPopup = new KRoomCardPopup(getActivity(), 2);
		settingsPopup.setAnimationStyle(R.style.popWindow_animation);
		settingsPopup.setListener(this);
		settingsPopup.setOnRefreshListener(this);

		roomBgView = (ImageView) getView().findViewById(R.id.room_bg_iv);
		// A null or empty picture URL falls back to the bundled `room_bg` drawable instead of
		// asking the image loader.
		if (roomInfo.getPic_url() != null
				&& !roomInfo.getPic_url().isEmpty()) {
			ImageLoader.getInstance().displayImage(roomInfo.getPic_url(), roomBgView,
					HSingApplication.roomOptions);
		} else {
			Bitmap roomBgBitmap = BitmapUtils.decodeResourceStream(
					getResources(), R.drawable.room_bg, null);
			roomBgView.setImageBitmap(roomBgBitmap);
		}

		roomDescView = (TextView) getView().findViewById(R.id.room_desc_tv);
		roomDescView.setText(roomInfo.getName());
		roomNumberView = (TextView) getView()
				.findViewById(R.id.room_number_tv);
		roomNumberView.setText(String.format(getString(R.string.kroom_number),
				roomInfo.getRoomId()));
		coverModifyView = (TextView) getView().findViewById(
				R.id.room_modify_cover_tv);
		coverModifyView.setOnClickListener(this);
		// `INVISIBLE` rather than `GONE` keeps the button's space, so the layout does not shift
		// for non-owners.
		if (isRoomOwner) {
			coverModifyView.setVisibility(View.VISIBLE);
		} else {
			coverModifyView.setVisibility(View.INVISIBLE);
		}

		ownerRow = (RelativeLayout) getView().findViewById(
				R.id.room_owner_layout);
		ownerRow.setOnClickListener(this);
		// This compares with the JNI owner info, not `isRoomOwner`. An owner sees the room name
		// here; anyone else sees the owner's nick and avatar.
		if (myUserId == owner.getUid()) {
			setupSettingRow(ownerRow, R.string.room_name, null, null,
					roomInfo.getName(), false, true);
		} else {
			setupSettingRow(ownerRow, R.string.kroom_owner, owner, null, "",
					false, true);
		}

		adminRow = (RelativeLayout) getView().findViewById(
				R.id.room_admin_layout);
		adminRow.setOnClickListener(this);
		setupSettingRow(adminRow, R.string.kroom_admin, null, adminList, "",
				false, true);

		vipRow = (RelativeLayout) getView().findViewById(R.id.room_vip_layout);
		vipRow.setOnClickListener(this);
		setupSettingRow(vipRow, R.string.kroom_vip, null, vipList, "", false,
				true);

		silenceRow = (RelativeLayout) getView().findViewById(
				R.id.room_silence_layout);
		// The silence row appears only for owners and admins; for anyone else it is `GONE` and
		// gets no click listener.
		if (isRoomOwner || isRoomAdmin) {
			silenceRow.setOnClickListener(this);
			setupSettingRow(silenceRow, R.string.kroom_silence, null, null, "",
					false, true);
		} else {
			silenceRow.setVisibility(View.GONE);
		}

		enterPermissionRow = (RelativeLayout) getView().findViewById(
				R.id.room_enter_permission_layout);
		enterPermissionRow.setOnClickListener(this);
		String content = "";
		// Type 1 shows "anyone" and type 2 shows the password in the text; any other type leaves
		// the content empty.
		if (roomInfo.getType() == 1) {
			content = getString(R.string.anyone);
		} else if (roomInfo.getType() == 2) {
			content = String.format(getString(R.string.enter_by_passward_s),
					roomInfo.getPasswd());
		}
		// The last argument only controls the arrow and margin; non-owners see the permission,
		// intro and bulletin rows read-only.
		setupSettingRow(enterPermissionRow, R.string.kroom_enter_permission,
				null, null, content, false, isRoomOwner);

		profileRow = (RelativeLayout) getView().findViewById(
				R.id.room_profile_layout);
		profileRow.setOnClickListener(this);
		setupSettingRow(profileRow, R.string.kroom_profile, null, null,
				roomInfo.getIntro(), true, isRoomOwner);

		announcementRow = (RelativeLayout) getView().findViewById(
				R.id.room_announcement_layout);
		announcementRow.setOnClickListener(this);
		setupSettingRow(announcementRow, R.string.kroom_annoucement, null,
				null, roomInfo.getBulletin(), true, isRoomOwner);
	}

	/**
	 * Fills one setting row. A non-null `owner` adds a 42dp round avatar left of the arrow and
	 * puts the nick in the content text. Otherwise `portrait_layout` is filled from
	 * `portraitList`, or cleared when the list is null. The `content` then goes through
	 * `setContentText`. When the last flag is false, the arrow is hidden and the content gains a
	 * 10.67dp right margin to fill the gap. The parameters `owner` and `isRoomOwner` shadow the
	 * fields of the same name.
	 */
	final void setupSettingRow(RelativeLayout row, int settingId,
			KRoomUserInfo owner, ArrayList<KRoomUserInfo> portraitList,
			String content, boolean isProfile, boolean isRoomOwner) {
		TextView setting = (TextView) row.findViewById(R.id.setting_name_tv);
		TextView intro = (TextView) row.findViewById(R.id.setting_content_tv);
		ImageView nextImage = (ImageView) row
				.findViewById(R.id.setting_next_iv);
		setting.setText(settingId);
		if (owner != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) intro
					.getLayoutParams();
			// Nudges the content text 4dp away from its left neighbour when an avatar sits in the
			// row.
			layoutParams.leftMargin = DensityUtils.dpToPxLegacy(getActivity(),
					4);
			intro.setText(owner.getNick());
			RoundImageView portrait = new RoundImageView(getActivity());
			RelativeLayout.LayoutParams portraitlayoutParams = new RelativeLayout.LayoutParams(
					DensityUtils.dpToPxLegacy(getActivity(), 42),
					DensityUtils.dpToPxLegacy(getActivity(), 42));
			portraitlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The avatar is anchored left of the arrow; the arrow is only `GONE` for non-owners,
			// and the first row always passes true, so the avatar stays beside it.
			portraitlayoutParams.addRule(RelativeLayout.LEFT_OF,
					R.id.setting_next_iv);
			portraitlayoutParams.rightMargin = DensityUtils.dpToPxLegacy(
					getActivity(), 5.33F);
			portrait.setLayoutParams(portraitlayoutParams);
			row.addView(portrait);
			// With no `propers` the round view is still added but stays empty.
			if (owner.getPropers() != null) {
				ImageLoader.getInstance().displayImage(owner.getPropers().getAvatar(), portrait,
						HSingApplication.loginOptions);
			}
		} else {
			setPortraitList(row, portraitList);
		}
		setContentText(row, content, isProfile);
		if (isRoomOwner) {
			nextImage.setVisibility(View.VISIBLE);
		} else {
			nextImage.setVisibility(View.GONE);
			RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) intro
					.getLayoutParams();
			cParams.rightMargin = DensityUtils.dpToPxLegacy(getActivity(),
					10.67F);
		}
	}

	/**
	 * Cleans the text, optionally restyles the content view as a multi-line paragraph, sets the
	 * text, then posts `LineCountMarginRunnable` to fix the label margins once the line count is
	 * known.
	 */
	void setContentText(View row, String content, boolean isProfile) {
		TextView intro = (TextView) row.findViewById(R.id.setting_content_tv);
		TextView name = (TextView) row.findViewById(R.id.setting_name_tv);
		// Null or empty content skips the cleanup and is set as is. For example, "  hi\n\n\nthere
		// " becomes "hi\nthere" after the collapse and the trim.
		if (content != null && !content.isEmpty()) {
			// replace multiple new line characters to single one
			content = content.replaceAll("\r\n{2,}", "\r\n")
					.replaceAll("\r{2,}", "\r").replaceAll("\n{2,}", "\n");
			content = content.trim();
		}
		// Only the intro and bulletin rows pass true here. Callers passing false keep whatever
		// layout params the view already has, including any profile styling applied earlier.
		if (isProfile) {
			// profile and announcement
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The fixed 96dp left margin keeps the wrapped paragraph clear of the setting name on
			// its left.
			layoutParams.leftMargin = DensityUtils.dpToPxLegacy(
					HSingApplication.getInstance(), 96.0F);
			layoutParams.rightMargin = DensityUtils.dpToPxLegacy(
					HSingApplication.getInstance(), 8);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			intro.setLayoutParams(layoutParams);
			intro.setGravity(Gravity.LEFT);
			intro.setPadding(0,
					DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),
							13.33F), 0,
					DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),
							13.33F));
			intro.setTextSize(13.33F);
			intro.setTextColor(HSingApplication.getInstance().getResources()
					.getColor(R.color.gray));
		}
		intro.setText(content);
		// Posting defers the margin work until after layout, when `getLineCount` reflects the new
		// text; called any earlier, it could still count the old text.
		intro.post(new LineCountMarginRunnable(this, name, intro));
	}

	/**
	 * Rebuilds a row's avatar strip. It always clears the old avatars first, then shows at most
	 * five; with seven users, for example, the loop stops at index 4. A null or empty list leaves
	 * the strip empty.
	 */
	private void setPortraitList(View row,
			ArrayList<KRoomUserInfo> portraitList) {
		LinearLayout portraitListLayout = (LinearLayout) row
				.findViewById(R.id.portrait_layout);
		portraitListLayout.removeAllViews();
		if (portraitList != null && portraitList.size() > 0) {
			int lastIndex = portraitList.size();
			if (portraitList.size() > 5) {
				lastIndex = 5;
			}
			for (int i = 0; i < lastIndex; i++) {
				KRoomUserInfo user = portraitList.get(i);
				RoundImageView portrait = new RoundImageView(getActivity());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						DensityUtils.dpToPxLegacy(getActivity(), 42),
						DensityUtils.dpToPxLegacy(getActivity(), 42));
				layoutParams.rightMargin = DensityUtils.dpToPxLegacy(
						getActivity(), 5.33F);
				portrait.setLayoutParams(layoutParams);
				portraitListLayout.addView(portrait);
				if (user.getPropers() != null) {
					ImageLoader.getInstance().displayImage(user.getPropers().getAvatar(), portrait,
							HSingApplication.loginOptions);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventDispatcher.getInstance().unsubscribe(this);
		KRoomEventDispatcher.getInstance().removeListener(this);
		KtvRoomManager.getInstance().removeListener(this);
		if (settingsPopup != null) {
			settingsPopup.dismiss();
			settingsPopup.unregister();
			settingsPopup = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands every result to `PhotoPicker`. The cover upload itself starts from event 108 in
		// `onEvent`, whose payload is a `File`.
		PhotoPicker.onPhotoResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.room_modify_cover_tv:
			// The name passed here is the file name for the picked cover image.
			PhotoPicker.showPhotoSourceDialog(getActivity(), "room_cover.jpg");
			break;
		case R.id.room_owner_layout:
			// For an owner the first row edits the room name. Otherwise it opens the user card,
			// rereading the owner from `KRoomJNI` rather than using the cached field.
			if (isRoomOwner) {
				editRoomName();
			} else {
				KRoomUserInfo user = KRoomJNI.getOwnerInfo();
				settingsPopup.showUser(user);
			}
			break;
		case R.id.room_admin_layout:
			// The admin, VIP and silence rows all start the same activity with request code 3,
			// passing types 10, 11 and 13 together with the matching list. Because these go
			// through the host activity's `startActivityForResult`, the result reaches the
			// activity, not this fragment.
			Intent admin = new Intent(getActivity(), KRoomSettingActivity.class);
			admin.putExtra("extra_setting_type", 10);
			admin.putExtra("extra_is_room_owner", isRoomOwner);
			admin.putExtra("extra_admin_vip_list", adminList);
			getActivity().startActivityForResult(admin, 3);
			break;
		case R.id.room_vip_layout:
			Intent vip = new Intent(getActivity(), KRoomSettingActivity.class);
			vip.putExtra("extra_setting_type", 11);
			vip.putExtra("extra_is_room_owner", isRoomOwner);
			vip.putExtra("extra_admin_vip_list", vipList);
			getActivity().startActivityForResult(vip, 3);
			break;
		case R.id.room_silence_layout:
			Intent silence = new Intent(getActivity(),
					KRoomSettingActivity.class);
			silence.putExtra("extra_setting_type", 13);
			silence.putExtra("extra_admin_vip_list", silencedList);
			silence.putExtra("extra_is_room_owner", isRoomOwner);
			getActivity().startActivityForResult(silence, 3);
			break;
		case R.id.room_enter_permission_layout:
			// The permission, intro and announcement rows react only for the owner; other viewers'
			// taps fall through with no effect.
			if (isRoomOwner) {
				Intent permission = new Intent(getActivity(),
						KRoomSettingActivity.class);
				permission.putExtra("extra_setting_type", 12);
				permission.putExtra("extra_permi_type", roomInfo.getType());
				permission.putExtra("extra_password", roomInfo.getPasswd());
				// Unlike the list rows, this uses the fragment's `startActivity`, and no result is
				// requested.
				startActivity(permission);
			}
			break;
		case R.id.room_profile_layout:
			if (isRoomOwner) {
				editIntro(view);
			}
			break;
		case R.id.room_announcement_layout:
			if (isRoomOwner) {
				editAnnouncement(view);
			}
			break;
		}
	}

	/**
	 * Opens the editor for the room name. The hint advertises 10 characters against a 20-byte
	 * limit, and spaces are filtered. `RoomNameSaver` writes the result, and the event id 9205
	 * matches the event `onLoaded` posts.
	 */
	private void editRoomName() {
		Intent editRoomName = new Intent(getActivity(), EditActivity.class);
		EditParam editParam = new EditParam();
		editParam.mContent = roomInfo.getName();
		editParam.mHint = String.format(getString(R.string.can_input_word), 10);
		editParam.mMaxByteLength = 20.0;
		editParam.mMinByteLength = 0;
		editParam.mTitle = getString(R.string.room_name);
		editParam.mFilterSpace = true;
		editParam.mOnSaveListener = new RoomNameSaver();
		editParam.mEventId = 9205;
		editRoomName.putExtra("edit_param", editParam);
		editRoomName.putExtra("extra_allow_enter", false);
		ActivityNavigator.startActivitySafely(getActivity(), editRoomName);
	}

	private void editIntro(View row) {
		TextView intro = (TextView) row.findViewById(R.id.setting_content_tv);
		Intent editIntro = new Intent(getActivity(), EditActivity.class);
		EditParam editParam = new EditParam();
		editParam.mContent = roomInfo.getIntro();
		// The hint numbers track half the byte limits: 60 for 120 here, 100 for 200 in the
		// announcement editor.
		editParam.mHint = String.format(getString(R.string.can_input_word), 60);
		editParam.mMaxByteLength = 120.0;
		editParam.mMinByteLength = 0;
		editParam.mTitle = getString(R.string.kroom_profile);
		editParam.mOnSaveListener = new IntroSaver();
		editParam.mEventId = 9205;
		// This overwrites the `getIntro()` value set above with the row's visible text, that is,
		// the collapsed and trimmed version from `setContentText`.
		editParam.mContent = intro.getText().toString().trim();
		editIntro.putExtra("edit_param", editParam);
		editIntro.putExtra("extra_allow_enter", true);
		ActivityNavigator.startActivitySafely(getActivity(), editIntro);
	}

	private void editAnnouncement(View row) {
		TextView announcement = (TextView) row
				.findViewById(R.id.setting_content_tv);
		Intent editAnnouncement = new Intent(getActivity(), EditActivity.class);
		EditParam editParam = new EditParam();
		editParam.mContent = roomInfo.getBulletin();
		editParam.mHint = String.format(getString(R.string.can_input_word),
				100);
		editParam.mMaxByteLength = 200.0;
		editParam.mMinByteLength = 0;
		editParam.mTitle = getString(R.string.kroom_annoucement);
		editParam.mOnSaveListener = new AnnouncementSaver();
		editParam.mEventId = 9205;
		// As with the intro, the edited starting text is the cleaned displayed text, not the raw
		// bulletin.
		editParam.mContent = announcement.getText().toString().trim();
		editAnnouncement.putExtra("edit_param", editParam);
		editAnnouncement.putExtra("extra_allow_enter", true);
		ActivityNavigator.startActivitySafely(getActivity(), editAnnouncement);
	}

	/**
	 * The savers are static nested classes, so they keep no reference to the fragment. Each one
	 * only forwards the saved text to `KRoomJNI`.
	 */
	private static class RoomNameSaver extends SaveListener {
		@Override
		public void onSave(String content) {
			KRoomJNI.changeRoomName(content);
		}
	}

	/**
	 * `IntroSaver` passes the text as the first argument with null second; `AnnouncementSaver`
	 * does the reverse.
	 */
	private static class IntroSaver extends SaveListener {
		@Override
		public void onSave(String content) {
			KRoomJNI.changeRoomInfo(content, null);
		}
	}

	private static class AnnouncementSaver extends SaveListener {
		@Override
		public void onSave(String content) {
			KRoomJNI.changeRoomInfo(null, content);
		}
	}

	@Override
	public void onEvent(Event event) {
		switch (event.id) {
		case 108:
			coverFile = (File) event.response;
			// The loading dialog shown here is dismissed in `onRoomPicUpdated`; without a network
			// only a toast appears and nothing is sent.
			if (NetworkUtils.isNetworkConnected()) {
				LoadingDialog2.show(getActivity(), R.string.loading);
				KtvRoomManager.getInstance().updateRoomPic(
						roomInfo.getRoomId(), coverFile);
			} else {
				ToastUtils.show(HSingApplication.getInstance(),
						R.string.net_is_invalid_tip);
			}
			break;
		case 9206:
			if (adminList != null) {
				adminList.clear();
			}
			if (KRoomJNI.getAdminUsers() != null) {
				adminList.addAll(KRoomJNI.getAdminUsers());
			}
			// Only the admin and VIP rows have avatar strips to repaint; the silenced list is
			// refreshed just so the next `KRoomSettingActivity` launch gets current data.
			setPortraitList(adminRow, adminList);
			vipList.clear();
			if (KRoomJNI.getVipUsers() != null) {
				vipList.addAll(KRoomJNI.getVipUsers());
			}
			setPortraitList(vipRow, vipList);
			silencedList.clear();
			if (KRoomJNI.getBlackUsers() != null) {
				silencedList.addAll(KRoomJNI.getBlackUsers());
			}
			break;
		case 9207:
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onUserJoined(KRoomUserInfo user) {
	}

	@Override
	public void onUserLeft(int pid) {
	}

	@Override
	public void onMessage(int code, int t, String text) {
	}

	@Override
	public void onUserKicked(KRoomUserInfo formerUser, KRoomUserInfo user,
			int reason, String duration) {
	}

	@Override
	public void onUserInt(int userId, KRoomUserInfo user) {
		switch (userId) {
		case R.id.kroom_card_comment_tv:
			Intent startKroom = new Intent(getActivity(), KRoomActivity.class);
			startKroom.putExtra("user_info", user);
			getActivity().setResult(0, startKroom);
			settingsPopup.dismiss();
			getActivity().finish();
			break;
		case R.id.kroom_card_mute_tv:
			int role = user.getRole();
			if (role == 400) {
				ToastUtils.show(HSingApplication.getInstance(),
						R.string.cant_mute_manager);
			} else if (role == 500) {
				ToastUtils.show(HSingApplication.getInstance(),
						R.string.cant_mute_owner);
			} else if (role == 300) {
				ToastUtils.show(HSingApplication.getInstance(),
						R.string.cant_mute_vip);
			} else if (NetworkUtils.isNetworkConnected()) {
			} else {
				ToastUtils.show(HSingApplication.getInstance(),
						R.string.net_is_invalid_tip);
			}
			break;
		}
	}

	@Override
	public void onUserUpdated(KRoomUserInfo user) {
	}

	@Override
	public void onUserChanged(KRoomUserInfo user) {
	}

	@Override
	public void onLoaded() {
		Event event = new Event(9205);
		event.cacheHit = true;
		EventDispatcher.getInstance().post(event);
		getActivity().runOnUiThread(new RoomInfoRefreshTask(this));
	}

	@Override
	public void onError() {
	}

	@Override
	public void onInvited(String sessionID, KRoomUserInfo inviter,
			KRoomUserInfo invited, int pre_seat_num) {
	}

	@Override
	public void onUserSwapped(KRoomUserInfo user1, KRoomUserInfo user2) {
	}

	@Override
	public void onUserList(List<KRoomUserInfo> users) {
	}

	@Override
	public void onSeatFreed(int index) {
	}

	@Override
	public void onRoomClosed(int reason) {
	}

	@Override
	public void onRoomCreated(boolean success, int error, KRoom room) {
	}

	@Override
	public void onHotRoomsLoaded(boolean success, ArrayList<KRoom> roomList) {
	}

	@Override
	public void onRoomSearched(boolean success, KRoom room) {
	}

	@Override
	public void onLimitChecked(boolean success, int remain) {
	}

	@Override
	public void onRoomDeleted(boolean success, int error) {
	}

	@Override
	public void onHotMusicLoaded(boolean success, ArrayList<Song> songList,
			int cacheAge) {
	}

	@Override
	public void onCachedHotRoomsLoaded(boolean success,
			ArrayList<KRoom> roomList) {

	}

	@Override
	public void onRoomPicUpdated(boolean success, int code, KRoom room) {
		LoadingDialog2.dismiss();
		if (success) {
			Bitmap roomCover = BitmapUtils.decodeFileWithRetry(coverFile
					.getAbsolutePath());
			roomBgView.setImageBitmap(roomCover);
			ToastUtils.show(HSingApplication.getInstance(),
					R.string.modify_success);
		} else {
			ToastUtils.show(HSingApplication.getInstance(),
					HSingApplication.getInstance().getString(R.string.modify_fail_retry) + "(" + code + ")");
		}
	}

	@Override
	public void onMyRoomsLoaded(boolean success,ArrayList<KRoom> roomList, ArrayList<KRoom> recommendRoomList ) {

	}

	@Override
	public void onRefresh() {
		if (getActivity() == null || getActivity().isFinishing()
				|| isDetached() || settingsPopup == null)
			return; // sanity check
		settingsPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}
}
