/*
 * Lets a user write a description and pick privacy and clan-sync options, then either publish a
 * recorded MySong or store another user's chorus work. The intent action picks the flow. With
 * "action_store_chorus", an AddToMySongTask is submitted and event 230 reports the outcome.
 * Otherwise the song goes to SongUploader, event 207 moves the progress dialog and event 204 opens
 * the follow-up share or chorus screen. The switches and the text field fill the shared fields
 * (description, isPrivate, syncFamily), which are read at submit time, and onDestroy releases the
 * subscriptions made in onCreate.
 */
package com.quavovo.hsing.ui.recorded;

import JNI.pack.IMInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.InviteFriendChorusActivity;
import com.quavovo.hsing.activity.LaunchChorusActivity;
import com.quavovo.hsing.activity.PersonWithChorusActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.cache.AddToMySongTask;
import com.quavovo.hsing.cache.SongUploader;
import com.quavovo.hsing.dialog.UploadProgressDialog;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.views.SwitchButton;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.AvatarListView;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, switch and dispatcher listener, so the ids checked in each callback
 * decide which widget or event is being handled.
 */
public class UploadFileActivity extends BasicActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
        , EventDispatcher.EventListener  {

    EditText descEdit;
    private SwitchButton privateSwitch;
    /**
     * Created lazily by showProgress and reused for later uploads; closed by cancelProgress once a
     * result arrives.
     */
    private UploadProgressDialog progressDialog = null;
    private ConfirmDialog pendingDialog = null;
    /**
     * Blocks a second submitShare while an upload is running; handleUploadResult clears it on
     * success and on failure.
     */
    private boolean sharing = false;
    /**
     * Follows the private switch only while the network is up, so it can lag behind a toggle made
     * offline.
     */
    private boolean isPrivate = false;
    /**
     * Clan-sync flag passed to SongUploader as 1 or 0; starts from the is_sync_family extra (0 if
     * absent) and later follows the sync switch.
     */
    private int syncFamily;
    /**
     * Share text fields and song id are written by handleUploadResult just before
     * launchShareActivity copies them into the next intent.
     */
    private String shareSongWx;
    private String shareSongUrl;
    private int shareSongId;

    /**
     * Friends picked in InviteFriendChorusActivity; stays null until that screen returns, and is
     * used after a mode 2 upload to send one invite per friend.
     */
    private ArrayList<UserItem> invitedFriends;
    private RelativeLayout inviteLayout;
    private RelativeLayout nextLayout;

    private SwitchButton synClanSwitch;
    private LinearLayout synClanLayout;
    TextView lengthLimitText;
    /**
     * Copied from mySong.mode; 0, 1 and 2 select the title, default text and follow-up screen, and
     * the store-chorus flow leaves it at 0.
     */
    private int mode;
    ConfirmDialog neverPublicDialog;
    private String shareSongDesc;

    private Song chorusSong;
    private String partnerNick;
    private UserInfo workAuthor;
    private UserInfo launchUserInfo;

    private String action;
    MySong mySong;
    /**
     * Seeded in onCreate, then replaced with the edit text's contents whenever a menu item is
     * chosen.
     */
    String description;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_file);
        Intent intent = getIntent();
        action = intent.getAction();
        // The store-chorus flow needs the "song" and "work_author" extras, since both are
        // dereferenced right away to build the default description.
        if (action != null && "action_store_chorus".equals(action)) {
            ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.store_chorus_title, backListener);
            // Only event 230 (the AddToMySongTask result) is handled in this flow.
            EventDispatcher.getInstance().subscribe(this, 230);

            partnerNick = intent.getStringExtra("partner_nick");
            chorusSong = (Song) intent.getSerializableExtra("song");
            this.workAuthor = (UserInfo) intent.getSerializableExtra("work_author");

            description = workAuthor.nick + HSingApplication.getInstance().getString(R.string.public_chorus_hint_start_1)
                    + HSingApplication.getInstance().getString(R.string.public_chorus_hint_middle)
                    + chorusSong.getSongName() + HSingApplication.getInstance().getString(R.string.public_chorus_hint_end);

        } else {
            // The upload flow needs a MySong extra; its own desc, when present, becomes the
            // initial description.
            mySong = (MySong) intent.getSerializableExtra("song");
            if (mySong.desc != null) {
                description = mySong.desc;
            }

            syncFamily = intent.getIntExtra("is_sync_family", 0);
            mode = mySong.mode;

            // 204 carries the upload result and 207 its progress fraction; both are routed by
            // onEvent.
            EventDispatcher.getInstance().subscribe(this, 204, 207);
            if (mode == 0 || mode == 1) {
                ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.share_music, backListener);
            }
            else if (mode == 2) {//伴唱
                ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.public_chorus_title, backListener);
                // Only mode 2 shows the invite entry, so inviteLayout and the next-button listener
                // exist in that mode alone.
                setupInviteLayout();
            }
        }
        // Runs last because initViews lets a non-empty description override the per-mode default
        // text.
        initViews();
    }

    /**
     * The next layout is the only path to InviteFriendChorusActivity, which means request 101 can
     * only come back in mode 2.
     */
    private void setupInviteLayout(){
        inviteLayout = (RelativeLayout) findViewById(R.id.public_chorus_entry_invite);
        nextLayout = (RelativeLayout) findViewById(R.id.public_chorus_next_layout);
        nextLayout.setVisibility(View.VISIBLE);
        nextLayout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuItem item = null;
        // The two item ids match the two branches of onOptionsItemSelected: store_chorus finishes
        // a chorus store, and share_id starts an upload.
        if (action != null && "action_store_chorus".equals(action)) {
            item = menu.add(Menu.FIRST, R.id.store_chorus, 0, R.string.done);
        } else {
            item = menu.add(Menu.NONE, R.id.share_id, 0, R.string.present);
        }
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = false;
        // Reads the text for every item, home included, so text over the limit blocks even the
        // back arrow until it is shortened.
        description = descEdit.getText().toString();
        // The limit is counted with TextFormatUtils.getGbkByteLength, not with String.length;
        // returning false leaves the item unhandled.
        if (TextFormatUtils.getGbkByteLength(description) > 280) {
            ToastUtils.show(this, null, null, R.string.share_too_long);
            return handled;
        }
        switch (item.getItemId()){
            case R.id.share_id:
                // Ignores repeated taps while an upload is in flight.
                if (!sharing) {
                    sharing = true;
                    submitShare();
                }
                handled = true;
                break;
            case R.id.store_chorus:
                if (NetworkUtils.isNetworkConnected()) {
                    LoadingDialog2.show(UploadFileActivity.this, R.string.doing, true).setCanceledOnTouchOutside(false);
                    // Privacy is passed as 1 when the private switch is on and 0 otherwise; the
                    // outcome comes back as event 230, which dismisses the loading dialog.
                    if (chorusSong.SongId != 0) {
                        if (isPrivate) {
                            new AddToMySongTask(chorusSong.SongId, description, 1).submit();
                        } else {
                            new AddToMySongTask(chorusSong.SongId, description, 0).submit();
                        }
                    }
                    handled = true;
                } else {
                    ToastUtils.show(this, R.string.net_is_invalid_tip);
                    handled = true;
                }
                break;
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = true;
                break;
        }
        return handled;
    }

    private void initViews(){
        synClanLayout = (LinearLayout) findViewById(R.id.syn_to_clan_llayout);
        synClanSwitch = (SwitchButton) findViewById(R.id.public_chorus_set_syn_clan);
        // Set before the listener is attached, so this initial check does not pass through
        // onCheckedChanged.
        synClanSwitch.setChecked(true);
        synClanSwitch.setOnCheckedChangeListener(this);
        descEdit = (EditText) findViewById(R.id.share_song_edit);
        privateSwitch = (SwitchButton) findViewById(R.id.public_chorus_set_private_switch);
        privateSwitch.setOnCheckedChangeListener(this);
        // The default text depends on the flow and mode; the store-chorus flow is tested first
        // because mode stays 0 there.
        if (action != null && "action_store_chorus".equals(action)) {
            descEdit.setText(partnerNick + getString(R.string.store_chorus_hint_start) + chorusSong.songName + getString(R.string.store_chorus_hint_end));
        } else  if (mode == 0) {
            descEdit.setText(getString(R.string.public_solo_hint) + " " + "《" + mySong.SongName + "》");
        } else if (mode == 2) {
            descEdit.setText(getString(R.string.public_chorus_accompany_hint));
        }else if (mode == 1) {
            descEdit.setText(getString(R.string.public_chorus_hint_start) + mySong.Singer + getString(R.string.public_chorus_hint_middle) + mySong.SongName + getString(R.string.public_chorus_hint_end));
        }

        // A description carried in from the intent or song wins over the mode default.
        if (!TextUtils.isEmpty(description)) {
            descEdit.setText(description);
        }

        // Puts the cursor after the preset text so typing appends to it.
        if (description != null && description.length() > 0) {
            descEdit.setSelection(description.length());
        }

        lengthLimitText = (TextView) findViewById(R.id.activity_edit_sign_length_limit_tv);
        // Seeds the counter with the initial text's byte count; the watcher then keeps it current
        // against the same 280 limit.
        int descLength = TextFormatUtils.getGbkByteLength(description);
        lengthLimitText.setText(descLength + "/" + 280);
        descEdit.addTextChangedListener(new CharCountWatcher(this, descEdit, 280, false));
    }

    private void showProgress() {
        // 分享上传特殊处理
        if (progressDialog == null) {
            // Built once, then only its text is reset to "0" on later shows, so a second upload
            // does not start from the last percentage.
            progressDialog = new UploadProgressDialog(UploadFileActivity.this, R.style.myProgressDialog, getString(R.string.progress_up));
        } else {
            progressDialog.setProgressText("0");
        }
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the dialog stays until the upload result calls cancelProgress.
        progressDialog.setCancelable(false);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void submitShare() {
        showProgress();
        // Trimmed here, unlike the length check in onOptionsItemSelected; text of only blanks is
        // swapped for the empty-description placeholder string.
        description = descEdit.getText().toString().trim();
        if (description.length() == 0) {
            description = HSingApplication.getInstance().getString(R.string.work_desc_is_empty);
        }
        // The privacy choice is written onto the MySong itself (1 private, 0 public) before it is
        // handed to the uploader.
        if (isPrivate) {
            mySong.privacy = 1;
        }else {
            mySong.privacy = 0 ;
        }
        // Progress and result arrive asynchronously as events 207 and 204.
        SongUploader.submitUpload(mySong, description, syncFamily);
    }

    private void launchShareActivity(SongFriendsCircleItem item1) {
        // 2 is the default share type; the branches below change it for private works or for mode
        // 2.
        int shareType = 2;
        String songName = mySong.SongName;
        if (mode == 0 || mode == 1) {//独唱和清唱
            // Private works get their own type: 6 in mode 0 and 5 in mode 1. Public mode 1 works
            // keep type 2 and get a chorus tag, e.g. a song "X" becomes "【chorus text】X".
            if (item1.isPrivacy()) {
                if (mode == 0) {
                    shareType = 6;
                } else {
                    shareType = 5;
                }
            } else {
                if (mode == 1)
                    songName = "【" + getString(R.string.chorus) + "】" + songName;
            }
            Intent intent = new Intent(UploadFileActivity.this, UserSpaceActivity.class);
            // The user space screen opens on tab 0 with the share extras prepared in
            // handleUploadResult.
            intent.setAction("action_store_chorus");
            intent.putExtra("uid", HSingApplication.getInstance().getUid());
            intent.putExtra("extra_share_song_id", shareSongId);
            intent.putExtra("extra_share_song_name", songName);
            intent.putExtra("extra_share_song_desc", shareSongDesc);
            intent.putExtra("extra_share_song_wx", shareSongWx);
            intent.putExtra("extra_share_song_url", shareSongUrl);
            intent.putExtra("EXTRA_SHARE_TYPE", shareType);
            intent.putExtra("extra_song_item", item1);
            intent.putExtra("extra_current_selected_tab", 0);
            ActivityNavigator.startActivitySafely(UploadFileActivity.this, intent);
        } else if (mode == 2) {
            Intent intent = new Intent(UploadFileActivity.this, LaunchChorusActivity.class);
            // The current user is looked up here and sent as the chorus launcher.
            launchUserInfo = UserInfoManager.getInstance().getCurrentUser();
            intent.putExtra("launch_chorus_userinfo", launchUserInfo);
            intent.putExtra("extra_share_song_id", shareSongId);
            intent.putExtra("extra_share_song_url", shareSongUrl);
            // Mode 2 sends 4 for a private item and 2 otherwise.
            intent.putExtra("extra_share_type", (item1.isPrivacy() ? 4 : shareType));
            intent.putExtra("extra_song_item", item1);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes first so that no upload or store event reaches this activity while its
        // dialogs are being torn down.
        EventDispatcher.getInstance().unsubscribe(this);
        cancelProgress();
        cancelPendingDialog();
        dismissNeverPublicDialog();
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onEvent(EventDispatcher.Event e) {
            // Events that arrive after finish() has been called are dropped.
            if (isFinishing()) {
                return;
            }

            switch (e.id) {
                case 207:
                    updateProgress(e);
                    break;
                case 204:
                    handleUploadResult(e);
                    break;
                case 230:
                    LoadingDialog2.dismiss();
                    // A result is only examined when showErrorIfAny returns false.
                    if (!e.showErrorIfAny()) {
                        if (e.cacheHit) {
                            if (e.payload != null) {
                                // Payload codes: 0 means stored, so the chorus list broadcast is
                                // sent and the screen closes; 10023 shows the server message in a
                                // dialog; 20000 just closes; any other code does nothing.
                                switch ((int)e.payload) {
                                    case 0:
                                        sendBroadcast(new Intent(PersonWithChorusActivity.updateAction));
                                        ToastUtils.show(UploadFileActivity.this, R.string.store_chorus_success);
                                        finish();
                                        break;
                                    case 10023:
                                        if (e.message != null && e.message instanceof String) {
                                            showErrorDialog((String)e.message);
                                        }
                                        break;
                                    case 20000:
                                        finish();
                                        break;
                                }
                            }
                        } else {
                            // A cache miss without a reported error is treated as a failed store.
                            ToastUtils.show(UploadFileActivity.this, R.string.store_chorus_fail);
                        }
                    }
                    break;
            }
    }

    private void updateProgress(EventDispatcher.Event e) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The response is a fraction, so 0.427 becomes 42.7 and is shown as "42"; 1.0 or more
            // is shown as "100".
            float rate = (float) e.response * 100;
            if (rate < 100) {
                progressDialog.setProgressText(String.valueOf((int) rate));
            } else {
                progressDialog.setProgressText("100");
            }
        }
    }

    private void handleUploadResult(EventDispatcher.Event e) {
        String songName;
        int errorCode = 0;
        // Cleared before any early return, so the user can submit again after a failure.
        sharing = false;
        cancelProgress();
        // Failure path, taken on a network, parse or cache miss.
        if (e.netInvalid || e.parseError || !e.cacheHit) {

            if (e.payload instanceof Integer) {
                errorCode = (int) e.payload;
                // Code 20000 with a text message gets a dialog in place of the toast and skips it.
                if (errorCode == 20000) {
                    if (e.message != null && e.message instanceof String) {
                        showErrorDialog((String) e.message);
                        return;
                    }
                }
            }
            // On failure the request holds the song name for the toast. When the payload is not an
            // Integer the code shows as (0).
            songName = "";
            if (e.request != null && e.request instanceof String) {
                songName = (String) e.request;
            }

            ToastUtils.show(HSingApplication.getInstance(),
                    getResources().getDrawable(R.drawable.ic_fail), songName, getString(R.string.upload_fail_title) + "(" + errorCode + ")");

            return;
        }

        if (e.cacheHit) {
            // On success the response is a SongFriendsCircleItem and the request holds the share
            // URL.
            SongFriendsCircleItem item = (SongFriendsCircleItem) e.response;
            UserInfo userInfo = item.mPartnerUserInfo;
            Song song = item.mSong;
            // With no song, or a mType 1 item without a partner, the follow-up screen opens with
            // whatever share fields are already set. This returns before the invite, IM and finish
            // steps.
            if (song == null) {
                launchShareActivity(item);
                return;
            }
            shareSongUrl = (String) e.request;

            // Type 1 is a chorus, so the partner's nick goes into the share text; otherwise the
            // solo strings are used.
            if (item.mType == 1) {

                    if (userInfo == null) {
                        launchShareActivity(item);
                        return;
                    }
                    shareSongDesc = String.format(getString(R.string.share_self_chorus), song.songName);
                    shareSongWx = String.format(getString(R.string.share_self_chorus_wx), userInfo.nick);
            } else { // 独唱分享
                shareSongDesc = String.format(getString(R.string.share_self),song.songName);
                shareSongWx = getString(R.string.share_self_wx);
            }
            // Set before launchShareActivity, which copies it into the intent.
            shareSongId = song.getSongId();

            launchShareActivity(item);

            // Each invited friend gets a chorus invite carrying the new song id, the current
            // user's nick and avatar, and the item's privacy flag.
            if (mySong.mode == 2) {
                if (null != invitedFriends) {
                    UserInfo userInfo1 = UserInfoManager.getInstance().getCurrentUser();
                    for (UserItem friend : invitedFriends) {
                        ShareManager.sendChorusInvite(shareSongId, mySong.SongName, friend.mUid, userInfo1.nick, userInfo1.headImg, item.isPrivacy());
                    }
                }
            }

            // A public mode 1 work notifies the partner over IM as message type 103. It sends a
            // readable line plus a JSON body with the sender, song name, song id and subtype
            // "chorus".
            if (mySong.mode == 1) {
                if (!item.isPrivacy()) {
                    // notify the chorus partner over IM
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("name", UserInfoManager.getInstance().getCurrentUser().nick);
                        obj.put("body", HSingApplication.getInstance().getString(R.string.chorus_you));
                        obj.put("song", song.getSongName());
                        obj.put("song_id", song.getSongId());
                        obj.put("subtype", "chorus");
                    } catch (JSONException e1) {
                        // A JSON failure is only logged; the message is still sent with whatever
                        // fields were put before it.
                        e1.printStackTrace();
                    }
                    IMInterface.talkto(item.mPartnerUid, 103,
                            UserInfoManager.getInstance().getCurrentUser().nick + " " + getString(R.string.chorus_you) + " " + song.getSongName(),
                            obj.toString());
                }
            }

            // Closes the upload screen after the follow-up activity has been started.
            finish();
        }
    }

    private void cancelProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void cancelPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_chorus_next_layout:
                Intent intent = new Intent(this, InviteFriendChorusActivity.class);
                // The current picks are passed only when the list is non-empty, so the picker can
                // preselect them.
                if (invitedFriends != null && invitedFriends.size() > 0) {
                    intent.putExtra("invite_friend_list", invitedFriends);
                }
                intent.setAction("action_invite_friend_list");
                // Request code 101 is the one matched in onActivityResult.
                startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.public_chorus_set_syn_clan:
                if(isChecked){
                    // 1 requests clan sync and 0 disables it; submitShare reads the value.
                    syncFamily = 1;
                }else{
                    syncFamily = 0;
                }
                break;
            case R.id.public_chorus_set_private_switch:
                // When offline, the change is reverted and privacy keeps its previous state. The
                // revert calls back here with isChecked == isPrivate and is not undone again.
                if (!NetworkUtils.isNetworkConnected()) {
                    if (isChecked != isPrivate) {
                        buttonView.toggle();
                        ToastUtils.show(this, R.string.net_is_invalid_tip);
                    }
                } else {
                    // A private work cannot stay synced to the clan, so the sync switch is
                    // unchecked and locked; turning privacy off unlocks it but does not check it
                    // again.
                    if (isChecked) {
                        isPrivate = true;
                        synClanSwitch.setChecked(false);
                        synClanSwitch.setEnabled(false);
                    } else {
                        isPrivate = false;
                        synClanSwitch.setEnabled(true);
                    }
                }
                break;
        }
    }

    private void showErrorDialog(String error) {
        final ConfirmDialog dialog = new ConfirmDialog(UploadFileActivity.this);
        // The OK button gets a DismissDialogListener built with this dialog.
        dialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.ok), new DismissDialogListener(this, dialog));
        dialog.setTitle(R.string.tip_hsing);
        dialog.setMessage(error);
        dialog.build();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each successful pick rebuilds the avatar row from scratch with the returned list.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            inviteLayout.removeAllViews();
            invitedFriends = (ArrayList<UserItem>) data.getSerializableExtra("invite_friend_list");
            AvatarListView avatarListView = new AvatarListView(this, invitedFriends, null, true, false, AvatarListView.Alignment.RIGHT, DensityUtils.dpToPxLegacy(this, 2.67f), DensityUtils.dpToPxLegacy(this, 2.67f), 0, 0);
            inviteLayout.addView(avatarListView);
        } else {
            // Every other request or a cancelled pick goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Storing a chorus leaves without a prompt, while an unpublished upload asks for
        // confirmation first.
        if (action != null && "action_store_chorus".equals(action)) {
            finish();
        } else {
            showBackDialog(this);
        }
    }

    private void showBackDialog(Context context) {
        // The dialog is reused across back presses, but its message and buttons are set again each
        // time before it is shown.
        if (neverPublicDialog == null) {
            neverPublicDialog = new ConfirmDialog(UploadFileActivity.this);
        }
        neverPublicDialog.setMessage(R.string.work_never_public);
        neverPublicDialog.setGravity(Gravity.CENTER);
        // Cancel is wired to ActivityCancelListener and OK to ConfirmUploadListener, both built
        // with this activity.
        neverPublicDialog.setNegativeButton(context.getString(R.string.cancel), new ActivityCancelListener(this));
        neverPublicDialog.setPositiveButton(context.getString(R.string.ok), new ConfirmUploadListener(this));
        neverPublicDialog.show();
    }

    private void dismissNeverPublicDialog() {
        // Called from onDestroy so the reused confirm dialog is not left showing on a destroyed
        // activity.
        if (neverPublicDialog != null) {
            neverPublicDialog.dismiss();
        }
    }
}
