/*
 * Lets the user pick one of the people they follow, either to open a private chat with them or,
 * for the sharing and invite modes, to confirm the action in a yes/no dialog. onCreate reads the
 * intent extras, sets the toolbar title and dialog text for the select type, subscribes to
 * dispatcher events and starts a background FocusListLoader. Event 307 fills shownFriends, which
 * the adapter renders, and events 306 and 308 patch user info into the listed entries. Typing in
 * the search field filters a snapshot of the full list held in allFriends. ShareTask and shareClan
 * send a message through the session manager, and ShareTask reports back through event 206, whose
 * handler toasts and closes the screen.
 */
package com.quavovo.hsing.activity;

import JNI.pack.ProtoInterface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.FocusUserAdapter2;
import com.quavovo.hsing.cache.FocusListLoader;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.fragment.RecommendTabFragment;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.ShareMessageSender;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFocusFriendActivity extends BasicActivity implements TextWatcher, View.OnClickListener, FocusUserAdapter2.OnItemClickListener, EventDispatcher.EventListener{

    private EditText searchEdit;
    private Button deleteButton;
    private RecyclerView friendRecycler;
    private NoDataView2 emptyView;
    private FocusUserAdapter2 adapter;
    /**
     * Unfiltered copy of the list used by the search. It stays empty until the first text change
     * after the list has arrived.
     */
    private ArrayList<FocusUser> allFriends;
    /**
     * The adapter holds this same list object, so it is always changed in place and followed by a
     * notify call, never replaced.
     */
    private ArrayList<FocusUser> shownFriends; //当前显示的好友
    ConfirmDialog dialog;
    int songId;
    String songName;
    String songUserNick;
    String songUserImage;
    SongFriendsCircleItem songItem;
    private Clan clan;

    private ShareMessageSender shareTracker;

    /**
     * Set by onItemClick from the tapped friend and read later by the share path, for example by
     * shareClan as the receiver.
     */
    int partnerUid;
    String partnerNick;
    private String dialogTitle;
    private String dialogMessage;

    /**
     * Type 1 opens a private chat on tap. Types 2, 5, 6 and 7 use the share titles, and types 3
     * and 4 use the invite titles.
     */
    int selectType=1; //1 私聊

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_focus_friend);
        // An intent without this extra falls back to type 1, the private chat mode.
        selectType = getIntent().getIntExtra("select_type",1);
        songId = getIntent().getIntExtra("song_id", 0);
        songName = getIntent().getStringExtra("extra_song_name");
        songUserNick = getIntent().getStringExtra("extra_song_user_nick");
        songUserImage = getIntent().getStringExtra("extra_song_user_image");
        songItem = (SongFriendsCircleItem) getIntent().getSerializableExtra("extra_song_item");
        clan = (Clan)getIntent().getSerializableExtra("extra_clan");
        // For type 1 and any unlisted type, dialogTitle and dialogMessage stay null. Type 1 never
        // shows the dialog, because onItemClick opens the chat directly.
        switch(selectType){
            case 1:
                ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.send_message, backListener);
                break;
            case 2:
            case 5:
            case 6:
            case 7:
                ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.share_to_a_user, backListener);
                dialogTitle = getString(R.string.share_to_friend);
                dialogMessage = getString(R.string.confirm_share_to_this_friend);
                break;
            case 3:
                ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.invite_friend, backListener);
                dialogTitle = getString(R.string.invite_friend);
                dialogMessage = getString(R.string.confirm_invite_friend);
                break;
            case 4:
                ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.invite_friend, backListener);
                dialogTitle = getString(R.string.invite_friend);
                dialogMessage = getString(R.string.confirm_invite_friend);
                break;
        }
        initViews();
        // Subscribing before the loader is started means the listener is already registered when
        // the loader can post its result.
        EventDispatcher.getInstance().subscribe(this, 307, 308, 206,306);
        TaskExecutors.getInstance().executeLong(new FocusListLoader(-100,3));
        // The tracker is bound to the song id, and event 206 calls its shareMessage(0).
        shareTracker = new ShareMessageSender(songId);
    }

    private void initViews(){
        searchEdit = (EditText) findViewById(R.id.search_focus_friend_edittext);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        friendRecycler = (RecyclerView) findViewById(R.id.focus_friend_recyclerview);
        friendRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        friendRecycler.setLayoutManager(layoutManager);
        emptyView = (NoDataView2)findViewById(R.id.focus_friend_emptyview);
        emptyView.setNoDataText(R.string.no_focus_user_tip);
        allFriends = new ArrayList<FocusUser>();
        shownFriends = new ArrayList<FocusUser>();
        // The adapter is given shownFriends itself, so later edits to that list show up after a
        // notify call.
        adapter = new FocusUserAdapter2(shownFriends);
        friendRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        friendRecycler.setOnScrollListener(new RecommendTabFragment.TabScrollListener());
        searchEdit.addTextChangedListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the dispatcher from delivering events to this destroyed activity.
        // Releasing the dialog dismisses its window before the activity goes away.
        EventDispatcher.getInstance().unsubscribe(this);
        releaseDialog();
        super.onDestroy();
    }

    public void showDialog(){
        // The dialog is built lazily and then reused. The isShowing check stops a second tap from
        // showing it twice.
        if(dialog==null) dialog = createDialog();
        if(!dialog.isShowing()) dialog.show();
    }

    private ConfirmDialog createDialog(){
        // The field is assigned here as well as by the caller in showDialog.
        dialog = new ConfirmDialog(this);
        dialog.setGravity(Gravity.CENTER);
        dialog.setNegativeButton(getString(R.string.no),new CancelDialogListener2(this));
        dialog.setPositiveButton(getString(R.string.yes), new ConfirmDialogListener(this));
        dialog.setTitle(dialogTitle);
        dialog.setMessage(dialogMessage);
        return dialog;
    }

    public void dismissDialog(){
        if(dialog!=null) dialog.dismiss();
    }

    public void releaseDialog(){
        dismissDialog();
        // Nulling the field makes the next showDialog build a fresh dialog with the current title
        // and message.
        dialog = null;
    }

    private void openPrivateChat(FocusUser friendUser){
        if(friendUser!=null){
            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("opposite_uid", friendUser.mUid);
            // The nick is null when this friend's user info has not arrived yet, and the extra is
            // then put as null.
            String partnerNick = friendUser.mUserInfo != null ? friendUser.mUserInfo.nick : null;
            intent.putExtra("opposite_nick", partnerNick);
            ActivityNavigator.startActivitySafely(this, intent);
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Events that arrive after finish() has been called are ignored.
        if(!isFinishing()){
            switch (event.id){
                case 307:
                    // A null response empties the list and shows the empty view. A non-null
                    // response refills the list and leaves the empty view's visibility as it was.
                    if(event.response == null){
                        shownFriends.clear();
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        shownFriends.clear();
                        shownFriends.addAll((ArrayList<FocusUser>)event.response);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 308:
                    // Events 306 and 308 both carry a SparseArray keyed by uid and are handled the
                    // same way.
                    SparseArray<UserInfo> userInfoSparseArray = (SparseArray<UserInfo>)event.response;
                    updateUserInfo(userInfoSparseArray);
                    break;
                case 306:
                    SparseArray<UserInfo> arrayInfo = (SparseArray<UserInfo>)event.response;
                    updateUserInfo(arrayInfo);
                    break;
                case 206:
                    // shareMessage(0) runs for every 206 event, before the error check and
                    // whatever the outcome.
                    shareTracker.shareMessage(0);
                    LoadingDialog2.dismiss();
                    if(!event.showErrorIfAny()){
                        // cacheHit is set true by ShareTask only after sendText was called, so
                        // the success toast and finish happen only for a sent share; a missing
                        // network leaves it false.
                        if(event.cacheHit){
                            ToastUtils.show(this, R.string.share_success);
                            // Shares without a song item are logged as "act_kmfriend". Shares with
                            // one also post event 10103 and are logged as "kmfriend".
                            if(songItem==null) HttpReporter.logFacebookEvent(this, "act_kmfriend");
                            else {
                                EventDispatcher.getInstance().post(new EventDispatcher.Event(10103));
                                HttpReporter.logFacebookEvent(this, "kmfriend");
                            }
                            HttpReporter.logShareEvent(R.string.qsing_friends);
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Walks only the shown entries. addAll copies references, so the same FocusUser objects sit in
     * allFriends too and get the new info as well.
     */
    private void updateUserInfo(SparseArray<UserInfo> userInfoSparseArray){
        int size = shownFriends.size();
        for(int i=0;i<size;i++){
            FocusUser user = shownFriends.get(i);
            UserInfo info = userInfoSparseArray.get(user.mUid);
            if(info!=null){
                user.mUserInfo = info;
                // Refreshes only the changed row rather than the whole list.
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes shownFriends, because that list is the adapter's data.
        FocusUser focusUser = shownFriends.get(position);
        if(selectType==1){
            openPrivateChat(focusUser);
        } else {
            partnerUid = focusUser.mUid;
            partnerNick = focusUser.mUserInfo != null ? focusUser.mUserInfo.nick : null;
            showDialog();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Until a list has arrived this is a no-op, so text typed earlier filters nothing.
        if(shownFriends.size()==0 && allFriends.size()==0) return;
        String keyword = s.toString().trim();
        // The snapshot is taken once, on the first change after loading. For example, with 5
        // friends loaded, typing "a" copies all 5 here and then shows only the matches.
        if(allFriends.size()==0){
            allFriends.addAll(shownFriends);
        }
        if(keyword.length()>0){
            deleteButton.setVisibility(View.VISIBLE);
            if(allFriends.size()>0){
                ArrayList<FocusUser> selectedFriends = new ArrayList<FocusUser>();
                for(FocusUser focusUser:allFriends){
                    UserInfo info = focusUser.mUserInfo;
                    // A friend without user info can never match a non-empty search.
                    if(info==null) continue;
                    String nick = info.nick;
                    // Case-sensitive substring match on the nick.
                    if(nick.contains(s)){
                        selectedFriends.add(focusUser);
                    }
                }
                if(selectedFriends.size()>0){
                    // The adapter gets the trimmed keyword only when at least one friend matches.
                    adapter.setKeyword(keyword);
                    shownFriends.clear();
                    shownFriends.addAll(selectedFriends);
                    adapter.notifyDataSetChanged();
                } else {
                    shownFriends.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // Empty or whitespace-only text restores the full snapshot and clears the adapter's
            // keyword.
            deleteButton.setVisibility(View.GONE);
            adapter.setKeyword((String)null);
            shownFriends.clear();
            shownFriends.addAll(allFriends);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.delete_btn:
                // Clearing the field fires onTextChanged with empty text, which restores the full
                // list.
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Needs the clan extra to be non-null and partnerUid set by a prior item tap. It builds a
     * {"clan":{...}} payload and sends it in the argument slot where ShareTask passes its
     * shareType.
     */
    final void shareClan(){
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(getApplicationContext(), R.string.net_is_invalid_tip);
            return;
        }
        JSONObject dataObject = new JSONObject();
        JSONObject extraObject = new JSONObject();
        try {
            extraObject.put("clan_id", clan.getFid());
            extraObject.put("clan_name", clan.getFamilyname());
            extraObject.put("clan_img",clan.getAvatar());
            extraObject.put("clan_desc",clan.getDescription());
            extraObject.put("clan_url", ApiUrls.familyHomePageUrl);
            dataObject.put("clan",extraObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String clanShare = getString(R.string.clan_share);
        String clanMsg = String.format(getString(R.string.clan_share_content),clan.getFamilyname());
        // The text is the clan_share label in 【】 brackets followed by the formatted content, which
        // contains the clan name.
        String shareText = "【"+clanShare+"】" +clanMsg;
        ProtoInterface.getInstance().getSessionManager().sendText(0,0,partnerUid,54,shareText,0L, UserInfoManager.getInstance().getCurrentUser().nick,partnerNick,dataObject);
        // Success is shown straight after sendText, without waiting for any result event.
        ToastUtils.show(SelectFocusFriendActivity.this, R.string.share_success);
        finish();
    }

    /**
     * Runnable that sends a song share off the UI thread and reports through one event 206.
     * netInvalid marks the no-network case, and cacheHit marks that sendText was reached.
     */
    static class ShareTask implements Runnable{

        private int userId;
        private int songId;
        private String songName;
        private String userNick;
        private String userImage;
        private String partnerNick;
        private String shareText;
        private EventDispatcher.Event resultEvent;
        private int shareType;
        private SongFriendsCircleItem songItem;

        ShareTask(int userId, int songId, String songName, String userNick, String userImage, String shareText, String partnerNick, int shareType, SongFriendsCircleItem songItem){
            this.userId = userId;
            this.songId = songId;
            this.songName = songName;
            this.userNick = userNick;
            this.userImage = userImage;
            this.shareText = shareText;
            this.partnerNick = partnerNick;
            this.shareType = shareType;
            this.songItem = songItem;
            // The event is created once per task. run() resets cacheHit to false first, so every
            // run starts unmarked.
            resultEvent = new EventDispatcher.Event(206);
        }

        @Override
        public void run() {
            resultEvent.cacheHit = false;
            // With no network, nothing is sent and the event is posted with netInvalid set and
            // cacheHit false.
            if (!NetworkUtils.isNetworkConnected()){
                resultEvent.netInvalid = true;
                EventDispatcher.getInstance().post(resultEvent);
            }else{
                JSONObject dataObject = new JSONObject();
                JSONObject songObject = new JSONObject();
                JSONObject userObject = new JSONObject();
                JSONObject otherObject = new JSONObject();
                try {
                    // For share type 52, songItem and its partner info must be non-null. Otherwise
                    // the resulting exception is caught at the catch below, and the message is
                    // sent without the song and user parts.
                    if(shareType==52){
                        userObject.put("nick", songItem.mPartnerUserInfo.nick);
                        otherObject.put("partner", userObject);
                    }
                    // The payload takes the shape
                    // {"song":{["partner":{"nick"}],"id","name"},"user":{"nick","headImg"}}.
                    otherObject.put("id", songId);
                    otherObject.put("name", songName);
                    songObject.put("nick", userNick);
                    songObject.put("headImg", userImage);
                    dataObject.put("song", otherObject);
                    dataObject.put("user", songObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProtoInterface.getInstance().getSessionManager().sendText(0,0,userId,shareType,shareText,0L, UserInfoManager.getInstance().getCurrentUser().nick,partnerNick,dataObject);
                // Set only after sendText returns, so it marks that the send call was made, not
                // that the message was delivered.
                resultEvent.cacheHit = true;
                EventDispatcher.getInstance().post(resultEvent);
            }
        }
    }
}
