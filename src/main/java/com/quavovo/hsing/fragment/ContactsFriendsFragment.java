/*
 * Shows the user's friends in a searchable list, loading them in the background and updating the
 * list from dispatcher events. Becoming visible starts a request through FocusListLoader. Results
 * arrive in onEvent, where one event id replaces the list and two others patch user details into
 * existing rows. Typing in the search box filters against a snapshot kept in allFriends, and
 * clearing the text restores that snapshot. Row taps come back through onIntPair and open either
 * the user's space or a private chat.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.UserListAdapter;
import com.quavovo.hsing.cache.FocusListLoader;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class ContactsFriendsFragment extends Fragment implements TextWatcher, View.OnClickListener, EventDispatcher.EventListener, OnIntPairListener {

    /**
     * Backing list handed to the adapter in initViews; updates edit it in place with clear and
     * addAll so the adapter keeps reading the same list.
     */
    private ArrayList<UserItem> friends;
    /**
     * Full list saved at the first text change of a search so filtering can be undone; it is
     * emptied again when the search text is cleared.
     */
    private ArrayList<UserItem> allFriends;
    private EditText searchEditText;
    private Button deleteButton;
    private UserListAdapter friendsAdapter;
    private RecyclerView friendsList;
    NoDataView2 emptyView;
    LoadingDialogView loadingView;
    private ConfirmDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_friends, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Events with these three ids reach onEvent until onDestroy unsubscribes.
        EventDispatcher.getInstance().subscribe(this, 308, 307, 306);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes so dispatcher events stop arriving, then releases the views and lists; the
        // other handlers null-check these fields for that reason.
        EventDispatcher.getInstance().unsubscribe(this);
        if (loadingView != null) {
            loadingView.hide();
            loadingView = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (friends != null) {
            friends.clear();
            friends = null;
        }
        if (allFriends != null) {
            allFriends.clear();
            allFriends = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            if ((friends == null || friends.size() == 0) && loadingView != null) {
                loadingView.show();
            }
            requestFriends();
        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            // 隐藏键盘
            KeyboardUtils.hideKeyboard(searchEditText);
        }
    }

    /**
     * Needs getView(), so it runs from onActivityCreated after the layout is inflated. The adapter
     * is bound to friends, the list that every later update edits.
     */
    private void initViews() {
        searchEditText = (EditText) getView().findViewById(R.id.search_focus_friend_edittext);
        searchEditText.addTextChangedListener(this);
        deleteButton = (Button) getView().findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);
        // Starts hidden; afterTextChanged shows it only while the trimmed search text is
        // non-empty.
        deleteButton.setVisibility(View.INVISIBLE);

        friendsList = (RecyclerView) getView().findViewById(R.id.listview);
        emptyView = (NoDataView2) getView().findViewById(R.id.emptyview);
        emptyView.setNoDataText(R.string.no_friends);
        emptyView.setOnClickListener(new EmptyViewClickListener(this));
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);

        allFriends = new ArrayList<>();
        friends = new ArrayList<>();
        friendsAdapter = new UserListAdapter(friends, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        friendsList.setLayoutManager(linearLayoutManager);
        friendsList.setAdapter(friendsAdapter);
    }

    /**
     * Package-visible so EmptyViewClickListener can retry. The work runs on TaskExecutors, and its
     * results come back through the subscribed events rather than a return value.
     */
    final void requestFriends() {
        TaskExecutors.getInstance().executeLong(
                new FocusListLoader(-100, 3));
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Ids 306 and 308 carry a SparseArray of UserInfo keyed by uid and refresh matching rows;
        // 307 carries the friend list itself.
        switch (event.id) {
        case 306:
            SparseArray<UserInfo> users = (SparseArray<UserInfo>) event.response;
            updateUserInfo(users);
            break;
        case 307:
            // Recreates the list if onDestroy already set it to null.
            if (friends == null) {
                friends = new ArrayList<UserItem>();
            }
            if (event.success) {
                if (loadingView != null) {
                    loadingView.hide();
                }
                friends.clear();
                friendsAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // A non-null response replaces the whole list and hides the empty view. A null
                // response shows the load-failed state only when the event marks the network as
                // invalid; otherwise the list is just left empty.
                friends.clear();
                if (event.response != null) {
                    friends.addAll((ArrayList<UserItem>) event.response);
                    friendsAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    if (event.netInvalid) {
                        if (loadingView != null) {
                            loadingView.hide();
                        }
                        emptyView.showLoadFailed();
                    }
                }
            }
            break;
        case 308:
            if (loadingView != null) {
                loadingView.hide();
            }
            SparseArray<UserInfo> users1 = (SparseArray<UserInfo>) event.response;
            updateUserInfo(users1);
            break;
        }
    }

    /**
     * Walks the shown list and, for each row whose mUid is a key in users, swaps in the new
     * UserInfo and redraws only that row. For example, users holding only uid 42 updates just the
     * row for 42; rows with no entry keep their old info.
     */
    private void updateUserInfo(SparseArray<UserInfo> users) {
        if (friends != null) {
            for (int i = 0; i < friends.size(); i++) {
                UserItem item = friends.get(i);
                UserInfo info = users.get(item.mUid);
                if (info != null) {
                    item.mUserInfo = info;
                    friendsAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onIntPair(int viewId, int integer) {
        // Checks the index against the current list, since a search may have shortened it after
        // the row was bound; rows without user info ignore taps.
        if (integer < friends.size()) {
            UserInfo info = friends.get(integer).mUserInfo;
            if (info != null) {
                switch (viewId) {
                case R.id.user_item_layout:
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", info.uid);
                    startActivity(intent);
                    break;
                case R.id.user_item_action_tv:
                    // 私聊
                    Intent chat = new Intent(getActivity(), PrivateChatActivity.class);
                    chat.putExtra("opposite_uid", info.uid);
                    chat.putExtra("opposite_nick", info.nick);
                    startActivity(chat);
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With nothing loaded and no snapshot there is nothing to filter.
        if (friends.size() == 0 && allFriends.size() == 0) {
            return;
        }
        String input = s.toString().trim();
        // First change of a search: snapshot the full list so it can be restored when the text is
        // cleared.
        if (allFriends.size() == 0) {
            allFriends.addAll(friends);
        }
        if (input.length() > 0) {

            deleteButton.setVisibility(View.VISIBLE);

            if (allFriends.size() > 0) {
                // Matches each friend's nick with a case-sensitive contains, and friends without
                // user info are never found. For example, typing "an" keeps "Dan" and "Jane" but
                // not "Anna".
                ArrayList<UserItem> findedList = new ArrayList<UserItem>();
                for (UserItem friend : allFriends) {
                    if (friend.mUserInfo != null) {
                        UserInfo info = friend.mUserInfo;
                        if (info.nick.contains(s)) {
                            findedList.add(friend);
                        }
                    }
                }
                if (findedList.size() > 0) {
                    // The keyword goes to the adapter only when there are matches.
                    friendsAdapter.setSearchKeyword(input);
                    friends.clear();
                    friends.addAll(findedList);
                    friendsAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    // No match: the list is emptied and the empty view shows the can't-find text
                    // in place of the no-friends text.
                    friends.clear();
                    friendsAdapter.notifyDataSetChanged();
                    emptyView.setNoDataText(R.string.cant_find_friend);
                    emptyView.showNoSearch();
                }
                // Only the temporary list is cleared; friends already holds its own references to
                // the matched items.
                findedList.clear();
            }
        } else {

            deleteButton.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);

            // 恢复正常显示
            friendsAdapter.setSearchKeyword(null);
            // Copies the snapshot back before emptying it; clearing first would leave the list
            // empty. The next search then takes a fresh snapshot.
            friends.clear();
            friends.addAll(allFriends);
            friendsAdapter.notifyDataSetChanged();
            allFriends.clear();
        }
    }

    @Override
    public void onClick(View v) {
        searchEditText.setText("");
    }
}
