/*
 * Form for creating a room: the user picks a cover photo, types a name, chooses open entry or a
 * generated four-digit password, and submits to KtvRoomManager. The cover arrives asynchronously
 * as EventDispatcher event 108 carrying a File, which is kept in coverFile. Both RoomNameWatcher
 * and onEvent enable the confirm button only when the trimmed name is non-empty and the cover file
 * exists. The creation result comes back through onRoomCreated, which either opens the new room
 * and finishes this activity or shows the status code. The fragment registers with both managers
 * in onActivityCreated and removes itself in onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.KRoomActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.KtvRoomManager;
import com.quavovo.hsing.utils.PhotoPicker;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public class EditKRoomFragment extends Fragment implements View.OnClickListener, EventDispatcher.EventListener, KtvRoomManager.RoomListener {

    private RelativeLayout coverLayout;
    private ImageView coverImage;
    private TextView changePhotoText;
    private RelativeLayout anyoneLayout;
    private RelativeLayout pwdLayout;
    private RadioButton anyoneRadio;
    private RadioButton pwdRadio;
    /**
     * nameEdit, confirmButton and coverFile are package-private so RoomNameWatcher can recompute
     * the confirm button state on each edit.
     */
    EditText nameEdit;
    /**
     * Null means open entry. It holds the generated digits after the password option is picked and
     * is cleared again when open entry is picked; createRoom receives it as it is.
     */
    private String password;
    TextView confirmButton;
    /**
     * Holds the most recently built password dialog so onDestroy can dismiss it.
     */
    private ConfirmDialog passwordDialog;
    private TextView pwdText;
    /**
     * Set only from event 108. A null value or a file that does not exist keeps the confirm button
     * disabled.
     */
    File coverFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the returned view to the container.
        return LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.fragment_edit_kroom, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is undone in onDestroy; 108 is the only event id this fragment
        // subscribes to.
        KtvRoomManager.getInstance().addListener(this);
        EventDispatcher.getInstance().subscribe(this, 108);
        initViews();
        setListeners();
    }

    private void initViews() {
        coverLayout = (RelativeLayout) getView().findViewById(R.id.edit_kroom_add_cover);
        anyoneLayout = (RelativeLayout) getView().findViewById(R.id.edit_kroom_anyone_rlayout);
        pwdLayout = (RelativeLayout) getView().findViewById(R.id.edit_kroom_pwd_rlayout);
        coverImage = (ImageView) getView().findViewById(R.id.edit_kroom_cover_iv);
        changePhotoText = (TextView) getView().findViewById(R.id.change_photo_tv);
        anyoneRadio = (RadioButton) getView().findViewById(R.id.edit_kroom_anyone_rb);
        pwdRadio = (RadioButton) getView().findViewById(R.id.edit_kroom_pwd_rb);
        nameEdit = (EditText) getView().findViewById(R.id.edit_kroom_name_et);
        confirmButton = (TextView) getView().findViewById(R.id.edit_kroom_confirm_tv);
        pwdText = (TextView) getView().findViewById(R.id.edit_kroom_pwd_tv);
    }

    private void setListeners() {
        coverLayout.setOnClickListener(this);
        anyoneLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // RoomNameWatcher passes the field, 20 and true to its LimitTextWatcher base and re-checks
        // the confirm button on every text change.
        nameEdit.addTextChangedListener(new RoomNameWatcher(this, nameEdit, 20, true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KtvRoomManager.getInstance().removeListener(this);
        EventDispatcher.getInstance().unsubscribe(this);
        dismissPasswordDialog();
        KtvRoomManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new generator is created for each click, and only the password branch uses it.
        Random random = new SecureRandom();
        switch (v.getId()) {
            case R.id.edit_kroom_add_cover:
                PhotoPicker.showPhotoSourceDialog(getActivity(), "room_cover.jpg");
                break;
            case R.id.edit_kroom_anyone_rlayout:
                // Re-tapping the option that is already selected does nothing, so the password is
                // not regenerated.
                if (!anyoneRadio.isChecked()) {
                    anyoneRadio.setChecked(true);
                    pwdRadio.setChecked(false);
                    password = null;
                    pwdText.setText(HSingApplication.getInstance().getString(R.string.enter_by_passward));
                }
                break;
            case R.id.edit_kroom_pwd_rlayout:
                if (!pwdRadio.isChecked()) {
                    anyoneRadio.setChecked(false);
                    pwdRadio.setChecked(true);
                    // four-digit room password
                    StringBuffer sb = new StringBuffer();
                    // Each digit is drawn from 0 to 9; for example, the draws 0, 7, 3 and 9 give
                    // "0739", and the leading zero is kept because the value is built as a string.
                    for (int i = 0; i < 4; i++) {
                        sb.append(random.nextInt(10));
                    }
                    password = sb.toString();
                    showPasswordDialog(password);
                    pwdText.setText(String.format(HSingApplication.getInstance().getString(R.string.enter_by_passward_s), password));
                }
                break;
            case R.id.edit_kroom_confirm_tv:
                // The name is trimmed before sending, and password stays null for open entry.
                String name = nameEdit.getText().toString().trim();
                KtvRoomManager.getInstance().createRoom(name, password, coverFile);
                break;
        }
    }

    /**
     * The RoomListener callbacks that this screen does not use are left empty.
     */
    @Override
    public void onRoomSearched(boolean success, KRoom room) {
    }

    @Override
    public void onRoomCreated(boolean success, int statusCode, KRoom room) {
        // The loading dialog is dismissed for both outcomes.
        LoadingDialog2.dismiss();
        if (success) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.create_kroom_success);
            // Event 9201 goes to other subscribers, then the hosting activity is finished and
            // KRoomActivity is started with the returned room.
            EventDispatcher.getInstance().post(new EventDispatcher.Event(9201));
            getActivity().finish();
            // getActivity() is still attached right after finish(), so it can serve as the
            // intent's context and start the next screen.
            Intent intent = new Intent(getActivity(), KRoomActivity.class);
            intent.putExtra("extra_kroom_info", room);
            startActivity(intent);
        } else {
            // On failure the status code is formatted into the message and the user stays on the
            // form.
            ToastUtils.show(HSingApplication.getInstance(), String.format(HSingApplication.getInstance().getString(R.string.create_kroom_fail_d), statusCode));
        }
    }

    @Override
    public void onRoomDeleted(boolean success, int errCode) {

    }

    @Override
    public void onLimitChecked(boolean success, int errCode) {

    }

    @Override
    public void onHotMusicLoaded(boolean success, ArrayList<Song> songs, int totalCount) {
    }

    @Override
    public void onHotRoomsLoaded(boolean success, ArrayList<KRoom> datas) {
    }

    @Override
    public void onCachedHotRoomsLoaded(boolean success, ArrayList<KRoom> cacheData) {

    }

    @Override
    public void onMyRoomsLoaded(boolean success, ArrayList<KRoom> myRoom, ArrayList<KRoom> otherRoom) {

    }

    @Override
    public void onRoomPicUpdated(boolean success, int statusCode, KRoom room) {

    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Events can arrive after the fragment has left its activity; returning early then avoids
        // touching the views.
        if(getActivity() == null || getActivity().isFinishing() || isDetached())
            return;
        switch (event.id) {
            case 108:
                // event.response is cast to File. A null or missing file disables confirm and
                // hides the change-photo label, but the previous cover image stays shown.
                coverFile = (File) event.response;
                if (coverFile != null && coverFile.exists()) {
                    Bitmap boBitmap = BitmapUtils.loadFileBitmap(coverFile);
                    coverImage.setImageBitmap(boBitmap);
                    changePhotoText.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                        confirmButton.setEnabled(false);
                    } else {
                        confirmButton.setEnabled(true);
                    }
                } else {
                    confirmButton.setEnabled(false);
                    changePhotoText.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Assigns a new dialog to passwordDialog on each call; its only button cancels it through
     * DismissDialogListener.
     */
    private ConfirmDialog createPasswordDialog(String password) {
        passwordDialog = new ConfirmDialog(getActivity());
        passwordDialog.setGravity(Gravity.CENTER);
        String messages = String.format(HSingApplication.getInstance().getString(R.string.create_kroom_pwd_tip_s), password);
        passwordDialog.setMessage(messages);
        passwordDialog.setGravity(Gravity.CENTER);
        passwordDialog.setPositiveButton(HSingApplication.getInstance().getResources().getString(R.string.confirm), new DismissDialogListener(this));
        return passwordDialog;
    }

    public void showPasswordDialog(String password) {
        // A new dialog replaces any earlier one in passwordDialog before it is shown.
        passwordDialog = createPasswordDialog(password);
        if (!passwordDialog.isShowing()) {
            passwordDialog.show();
        }
    }

    public void dismissPasswordDialog() {
        // Only the latest dialog is dismissed; the field is null until a password has been picked.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }
}
