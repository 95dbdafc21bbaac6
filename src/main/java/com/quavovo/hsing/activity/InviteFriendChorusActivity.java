/*
 * Lets the user pick friends to invite to a chorus and returns the chosen list to the caller as
 * the activity result. onCreate subscribes to events 308 and 307, builds the views and adapter,
 * then starts a background FocusListLoader and seeds the chosen list from the launching intent.
 * Event 307 fills the friend list, and events 306 and 308 merge per-uid user info into the loaded
 * items. checkedFriends is shared by the activity and the adapter: addCheckedFriend and
 * removeCheckedFriend rebuild the avatar row over it and refresh the list so the check marks
 * follow. A search keyword handed to the adapter underlines the matching part of a nick.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.cache.FocusListLoader;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.AvatarListView;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;
import java.util.Collection;

public class InviteFriendChorusActivity extends BasicActivity implements View.OnClickListener, EventDispatcher.EventListener{

    /**
     * Backing list of the adapter, which holds the same reference; it is nulled in
     * releaseResources, after which event handling skips all list work.
     */
    ArrayList<UserItem> friendList;
    /**
     * Friends chosen so far, matched against rows by mUid; sent back under "invite_friend_list"
     * when the sure button is pressed.
     */
    ArrayList<UserItem> checkedFriends;
    ArrayList<UserItem> tempList;
    private RelativeLayout checkedFriendContainer;
    private AvatarListView checkedFriendsView;
    Button deleteButton;
    private Button sureButton;
    InviteFriendAdapter adapter;
    EditText searchEditText;
    private RecyclerView friendListView;
    private RelativeLayout dataContainer;
    private NoDataView2 emptyView;
    private LoadingDialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_chorus);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.invite_chorus_title, backListener);
        // Subscribing comes before the loader starts in loadCheckedFriends, so the list result
        // cannot arrive before this activity is listening.
        EventDispatcher.getInstance().subscribe(this, 308, 307);
        initViews();
        // Must follow initViews, because it uses adapter and checkedFriendContainer, which are
        // created there.
        loadCheckedFriends();
    }

    @SuppressWarnings("unchecked")
    final void loadCheckedFriends() {
        // Only starts the load; friendList itself is filled later, in the 307 branch of onEvent.
        TaskExecutors.getInstance().executeLong(new FocusListLoader(-100, 3));
        Intent intent = getIntent();
        // Only a launch with this action carries preselected friends; otherwise the empty list
        // from initViews stays in place and no avatar row exists until the first addCheckedFriend.
        if ("action_invite_friend_list".equals(intent.getAction())) {
            if(intent.getExtras() == null) {
                return;
            }
            // Replaces the empty list created in initViews, so the adapter's check marks now read
            // the preselected friends.
            checkedFriends = (ArrayList<UserItem>) intent.getExtras().getSerializable("invite_friend_list");
            checkedFriendsView = new AvatarListView(this, checkedFriends, adapter, true, true, AvatarListView.Alignment.LEFT, DensityUtils.dpToPxLegacy(this, 8.0F), DensityUtils.dpToPxLegacy(this, 8.0F), DensityUtils.dpToPxLegacy(this, 0.0F), DensityUtils.dpToPxLegacy(this, 0.0F));
            checkedFriendContainer.addView(checkedFriendsView);
            adapter.notifyDataSetChanged();
        }
    }

    final void initViews() {
        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until event 307 dismisses it, or until the activity is destroyed.
        loadingDialog.show();
        if (friendList == null) friendList = new ArrayList<UserItem>();
        else adapter.notifyDataSetChanged();
        if (tempList == null) {
            tempList = new ArrayList<UserItem>();
        }
        if (checkedFriends == null) {
            checkedFriends = new ArrayList<UserItem>();
        }
        // The adapter keeps friendList by reference, so the clear and addAll calls in onEvent
        // reach it once it is notified.
        adapter = new InviteFriendAdapter(friendList, this);
        dataContainer = (RelativeLayout) findViewById(R.id.invite_chorus_data_fragment);
        emptyView = (NoDataView2) findViewById(R.id.emptyview);
        // The connectivity check only sets the first page shown; a later 307 event can switch it
        // again.
        if(NetworkUtils.isNetworkConnected()) {
            dataContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            dataContainer.setVisibility(View.GONE);
            emptyView.setNoDataText(R.string.no_net);
            emptyView.setOnClickListener(new InviteFriendClickListener(this));
            emptyView.showLoadFailed();
        }
        searchEditText = (EditText) findViewById(R.id.invite_chorus_search_et);
        deleteButton = (Button) findViewById(R.id.invite_chorus_delete_btn);
        sureButton = (Button) findViewById(R.id.invite_chorus_sure_btn);
        friendListView = (RecyclerView) findViewById(R.id.invite_chorus_listview);
        friendListView.setAdapter(adapter);
        friendListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        checkedFriendContainer = (RelativeLayout) findViewById(R.id.invite_chorus_checkedFriend);
        deleteButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // Typing is handled by InviteFriendSearchWatcher, which is given this activity.
        searchEditText.addTextChangedListener(new InviteFriendSearchWatcher(this));
    }

    /**
     * Empty override, so the base class's edit-text setup is not applied on this screen.
     */
    @Override
    protected void setupEditText(EditText et) {
    }

    /**
     * Adds without a duplicate check, so the same uid added twice appears twice. The avatar row is
     * rebuilt over the whole list rather than patched, and the adapter refresh redraws every check
     * mark.
     */
    void addCheckedFriend(UserItem userItem) {
        checkedFriendContainer.removeAllViews();
        checkedFriends.add(userItem);
        checkedFriendsView = new AvatarListView(this, checkedFriends, adapter, true, true, AvatarListView.Alignment.LEFT, DensityUtils.dpToPxLegacy(this, 8.0F), DensityUtils.dpToPxLegacy(this, 8.0F), DensityUtils.dpToPxLegacy(this, 0.0F), DensityUtils.dpToPxLegacy(this, 0.0F));
        checkedFriendContainer.addView(checkedFriendsView);
        adapter.notifyDataSetChanged();
    }

    void removeCheckedFriend(UserItem userItem) {
        checkedFriendContainer.removeAllViews();
        // Matches by mUid, not by object, and removes only the first match. The break is required:
        // going on with the for-each after remove would throw ConcurrentModificationException.
        for (UserItem item : checkedFriends) {
            if (userItem.mUid == item.mUid) {
                checkedFriends.remove(item);
                break;
            }
        }
        checkedFriendsView = new AvatarListView(this, checkedFriends, adapter, true, true, AvatarListView.Alignment.LEFT, DensityUtils.dpToPxLegacy(this, 8.0F), DensityUtils.dpToPxLegacy(this, 8.0F), DensityUtils.dpToPxLegacy(this, 0.0F), DensityUtils.dpToPxLegacy(this, 0.0F));
        checkedFriendContainer.addView(checkedFriendsView);
        adapter.notifyDataSetChanged();
    }

    /**
     * Nulling friendList makes any late 307, 306 or 308 event a no-op, because each path tests it
     * for null.
     */
    private void releaseResources() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (friendList != null) {
            friendList = null;
        }
        if (friendListView != null) {
            friendListView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes before the fields are released, so no further events reach the
        // half-torn-down activity.
        EventDispatcher.getInstance().unsubscribe(this);
        releaseResources();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.invite_chorus_delete_btn:
            // Clearing the text also fires the search watcher, as any text change does.
            searchEditText.setText("");
            break;
        case R.id.invite_chorus_sure_btn:
            Intent resultIntent = new Intent();
            // Uses the same key that loadCheckedFriends reads, so the caller can pass this list
            // back in when it next launches this screen.
            resultIntent.putExtra("invite_friend_list", checkedFriends);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event e) {
        // The 306 and 308 branches both carry a SparseArray of UserInfo keyed by uid, and both go
        // through updateUserInfo.
        switch (e.id) {
        case 307:
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
        
            if(friendList != null) {
                // A successful event is shown as the no-friends page and returns before e.response
                // is read. A failed event with cacheHit shows the data page, and one without it
                // shows a clickable retry page. Both failure cases still copy e.response into the
                // list below.
                if(e.success) {
                    friendList.clear();
                    adapter.notifyDataSetChanged();
                    dataContainer.setVisibility(View.GONE);
                    emptyView.setNoDataText(R.string.no_friends);
                    emptyView.showNoData();
                    return;
                } else {
                    if(e.cacheHit) {
                        dataContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        dataContainer.setVisibility(View.GONE);
                        emptyView.setNoDataText(R.string.retry);
                        emptyView.setOnClickListener(new InviteFriendConfirmListener(this));
                        emptyView.showLoadFailed();
                    }
                }
                
                friendList.clear();
                // e.response must be a non-null collection of UserItem here, because addAll throws
                // on null.
                friendList.addAll((Collection<? extends UserItem>) e.response);
                adapter.notifyDataSetChanged();
            }
            break;
        case 306:
            @SuppressWarnings("unchecked")
            SparseArray<UserInfo> cached = (SparseArray<UserInfo>) e.response;
            updateUserInfo(cached);
            break;
        case 308:
            @SuppressWarnings("unchecked")
            SparseArray<UserInfo> listInfo = (SparseArray<UserInfo>) e.response;
            updateUserInfo(listInfo);
            break;
        }
    }

    /**
     * Touches only rows whose uid has info. For example, with items of uid 5 and 9 and info
     * holding only 9, position 1 alone is updated and rebound through notifyItemChanged.
     */
    private void updateUserInfo(SparseArray<UserInfo> info) {
        if(friendList != null) {
            for(int i = 0; i < friendList.size(); i++) {
                UserItem userItem = friendList.get(i);
                UserInfo userInfo = info.get(userItem.mUid);
                if (userInfo != null) {
                    userItem.mUserInfo = userInfo;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
    
    /**
     * The round avatar is built in code at a 44dp square and added into the layout's avatar
     * container, so each holder owns exactly one avatar view.
     */
    class InviteFriendViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatarView;
        RelativeLayout itemLayout;
        UserNickTextView nickView;
        ImageView checkView;
        RelativeLayout avatarContainer;

        public InviteFriendViewHolder(View convertView) {
            super(convertView);
            avatarView = new RoundImageView(InviteFriendChorusActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPxLegacy(InviteFriendChorusActivity.this, 44.0F),
                    DensityUtils.dpToPxLegacy(InviteFriendChorusActivity.this, 44.0F));
            avatarView.setLayoutParams(params);
            avatarContainer = (RelativeLayout) convertView.findViewById(R.id.invite_chorus_item_roundImageView);
            itemLayout = (RelativeLayout) convertView.findViewById(R.id.invite_chorus_item_layout);
            nickView = (UserNickTextView) convertView.findViewById(R.id.invite_chorus_item_friendNick_tv);
            checkView = (ImageView) convertView.findViewById(R.id.invite_chorus_item_check_iv);
            avatarContainer.addView(avatarView);
        }
    }
    
    /**
     * A single row type, with load-more turned off, over the activity's friendList.
     */
    class InviteFriendAdapter extends LoadMoreAdapter<UserItem> {
        final InviteFriendChorusActivity chorusActivity = InviteFriendChorusActivity.this;

        private Context context;
        /**
         * Reused scratch field: it holds the info of the row bound most recently.
         */
        private UserInfo userInfo;
        /**
         * Set by setKeyword and cleared after the first nick that matches is drawn. Rows bound
         * after that show plain nicks until the keyword is set again.
         */
        private String keyword;

        public InviteFriendAdapter(ArrayList<UserItem> items, Context context) {
            this.context = context;
            setItems(items);
            setLoadMoreEnabled(false);
        }

        @Override
        protected int getItemType(int position) {
            return -101;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_invite_chorus, parent, false);
            return new InviteFriendViewHolder(rootView);
        }

        @Override
        protected void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
            InviteFriendViewHolder holder = (InviteFriendViewHolder) vh;
            final UserItem userItem = getItem(position);
            userInfo = userItem.mUserInfo;
            if(userInfo != null) {
                ImageLoader.getInstance().displayImage(userInfo.headImg, holder.avatarView, HSingApplication.loginOptions);
            }
            // The loop sets blank for each entry that does not match, until a match sets green and
            // breaks, so the final image is green if any checked uid matches. For example, with
            // checked uids [3, 7], row 7 goes blank and then green.
            if(checkedFriends != null && checkedFriends.size() > 0) {
                for(UserItem checked : checkedFriends) {
                    if(checked.mUid == userItem.mUid) {
                        holder.checkView.setImageResource(R.drawable.checked_green);
                        break;
                    } else {
                        holder.checkView.setImageResource(R.drawable.checked_blank);
                    }
                }
            } else {
                holder.checkView.setImageResource(R.drawable.checked_blank);
            }
            // A new listener is made on each bind, so a recycled holder always acts on the item it
            // currently shows.
            holder.itemLayout.setOnClickListener(new InviteFriendItemClickListener(this, userItem, holder));
            
            // Underline the matched part of the nick name
            if(keyword != null && userInfo != null && userInfo.nick != null && userInfo.nick.contains(keyword)) {
                // Splits the nick at the first match. For example, nick "abcab" with keyword "ab"
                // gives before "", match "ab" and after "cab". Only the match is wrapped in
                // underline and colour tags before Html.fromHtml turns the string into styled
                // text.
                int keyIndex = userInfo.nick.indexOf(keyword);
                int keyLength = keyword.length();
                String beforeStr = userInfo.nick.substring(0, keyIndex);
                String nameStr = userInfo.nick.substring(keyIndex, keyIndex + keyLength);
                String afterStr = userInfo.nick.substring(keyIndex + keyLength, userInfo.nick.length());
                StringBuilder keyBuilder = new StringBuilder();
                keyBuilder.append(beforeStr)
                          .append("<u><font color=#ec7f1e>")
                          .append(nameStr)
                          .append("</font></u>")
                          .append(afterStr);
                String nickStr = keyBuilder.toString();
                Spanned nickRet = Html.fromHtml(nickStr);
                holder.nickView.setNickText(nickRet, userInfo.isVip());
                keyword = null;
            } else {
                if(userInfo != null) {
                    holder.nickView.setNickText(userInfo.nick, userInfo.isVip());
                } else {
                    // Clears text left over from a recycled row while this item's info has not
                    // arrived.
                    holder.nickView.setText("");
                }
            }
            
        }
        
        public void setKeyword(String searchKey) {
            this.keyword = searchKey;
        }
    }
}
