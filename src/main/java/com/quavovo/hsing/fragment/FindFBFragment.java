/*
 * Lists the user's Facebook friends who also use the app, and lets the user follow them, open
 * their profile, use an action menu (private message or cancel follow), and invite others by
 * sharing a link through Messenger. On start it checks for a saved Facebook binding: without one
 * it shows a bind button, and with one it asks FriendsUtils to fetch the friends. Results of
 * fetching, binding and follow changes arrive as EventDispatcher events, which onEvent handles by
 * id. The handlers update the contacts list shared with the adapter and switch the empty-state
 * views. Facebook dialog results return through onActivityResult into the CallbackManager.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.km.kmusic.R;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.ContactsAdapter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.FriendsUtils;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FindFBFragment extends Fragment implements ContactsAdapter.FbFriendActionListener,
        ContactsAdapter.ContactActionListener, ContactsAdapter.ItemClickListener, EventDispatcher.EventListener {
    String fbId = null;
    /**
     * Set in onFbFriendAction before the action menu opens, so it records which row the menu was
     * opened for.
     */
    int clickedPosition;
    FacebookLoginHelper fbTracker;
    String fbName = null;
    String fbToken = null;
    /**
     * The same list instance is handed to ContactsAdapter, so handlers change it in place and then
     * notify the adapter rather than replacing it.
     */
    ArrayList<ContactsUser> contacts;
    private NoDataView2 noDataView;
    private TextView actionButton;

    private CallbackManager callbackManager;
    private int pendingAction = 0;
    private MessageDialog messageDialog;
    private ContactsAdapter adapter;
    private int clickedUserPosition;

    private ActionMenu actionMenu;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_fb, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        // An event id is delivered to onEvent only if it is listed here; the subscription is
        // removed in onDestroy.
        EventDispatcher.getInstance().subscribe(this, 701, 702, 703, 704, 705,
                3108, 3204, 3103, 3203, 3105
        );
        // Runs after initViews, because both branches use noDataView, actionButton or the loading
        // dialog set up there.
        checkFacebookBinding();
    }

    private void initViews() {
        noDataView = (NoDataView2) getView().findViewById(R.id.fragment_find_fb_no_friend_tv);
        actionButton = (TextView) getView().findViewById(R.id.fragment_find_fb_action_btn);
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_find_fb_rv);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        contacts = new ArrayList<ContactsUser>();
        adapter = new ContactsAdapter(contacts);
        adapter.setItemClickListener(this);
        adapter.setFbFriendActionListener(this);
        adapter.setContactActionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecommendTabFragment.TabScrollListener());

        // The manager must exist before the dialog registers its callback. onActivityResult
        // forwards to it, which is how Messenger share results reach FbShareCallback.
        callbackManager = CallbackManager.Factory.create();
        messageDialog = new MessageDialog(this);
        messageDialog.registerCallback(callbackManager,
                new FbShareCallback(this));
    }

    private void checkFacebookBinding() {
        // A null saved Facebook name is treated as "not bound"; any non-null name triggers a fetch
        // with a null token.
        if (AppPrefs.getInstance().getBindFacebookName() == null) {
            showBindButton();
        } else {
            requestFriends(null);
        }
    }

    private void showBindButton() {
        noDataView.setNoDataText(R.string.you_have_not_bind_facebook);
        noDataView.showNoData();
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.bind_now);
        actionButton.setOnClickListener(new FbLoginClickListener(this));
    }

    private void showAuthButton() {
        noDataView.setNoDataText(R.string.your_facebook_auth_is_old);
        noDataView.showNoData();
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.auth_now);
        // The authorisation button reuses the same button as binding but gets a share click
        // listener instead of the login one.
        actionButton.setOnClickListener(new FbShareClickListener(this));
    }

    private void showNoFriendState() {
        noDataView.showLoadFailed();
        // In this state the whole no-data view becomes an invite trigger.
        noDataView.setOnClickListener(new FbInviteClickListener(this));
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop the token tracker, stop receiving events, drop the action menu, and
        // close any loading dialog still open before the fragment goes.
        if (fbTracker != null) {
            fbTracker.getTokenTracker().stopTracking();
        }
        EventDispatcher.getInstance().unsubscribe(this);
        release();
        LoadingDialog2.dismiss();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void requestFriends(String token) {
        // The loading dialog stays up until onEvent handles 701 or 704, or until onDestroy
        // dismisses it.
        LoadingDialog2.show(getActivity(), R.string.loading);
        FriendsUtils.fetchFacebookFriends(token);
    }

    private ActionMenu createActionMenu(Context context) {
        List<ListDialogs.ListItem> list = new ArrayList<>();
        // The third argument separates the choices: 0 for private message, 1 for cancel follow,
        // and -1 for cancel; FindFBItemClickListener receives the selection.
        list.add(new ListDialogs.ListItem(context.getString(R.string.private_message), false, 0));
        list.add(new ListDialogs.ListItem(context.getString(R.string.cancel_focus), false, 1));
        list.add(new ListDialogs.ListItem(context.getString(R.string.cancel), false, -1));
        actionMenu = ListDialogs.createListDialog(context, list,
                new FindFBItemClickListener(this));
        return actionMenu;
    }

    public void showActionMenu() {
        // The menu is built once and reused; release sets it to null, so the next show builds a
        // new one.
        if (actionMenu == null) {
            actionMenu = createActionMenu(getActivity());
        }
        actionMenu.show();
    }

    public void dismissActionMenu() {
        if (actionMenu != null) {
            actionMenu.dismiss();
        }
    }

    public void release() {
        dismissActionMenu();
        actionMenu = null;
    }

    void openPrivateChat(UserInfo user) {
        if (user != null) {
            Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
            intent.putExtra("opposite_uid", user.uid);
            intent.putExtra("opposite_nick", user.nick);
            ActivityNavigator.startActivitySafely(getActivity(), intent);
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Events that arrive after the fragment has detached are ignored, because each handler
        // needs the activity and the views.
        if (getActivity() == null){
            return;
        }
        switch (event.id) {
            // Friend-fetch result. A shown error leads to the no-friend state. With success set,
            // the "no friends" text appears. Otherwise cacheHit carries the list of ContactsUser,
            // and without cacheHit the response is an Integer reason code.
            case 701: {
                LoadingDialog2.dismiss();
                if (!event.showErrorIfAny()) {
                    if (event.success) {
                        actionButton.setVisibility(View.GONE);
                        noDataView.setNoDataText(R.string.your_fb_have_no_friend);
                        noDataView.showNoData();
                    } else {
                        if (event.cacheHit) {
                            noDataView.hide();
                            actionButton.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            contacts.clear();
                            // The response is cast unchecked to the contacts list; the list is
                            // replaced in place so the adapter keeps the same instance.
                            contacts.addAll((ArrayList<ContactsUser>) event.response);
                            adapter.notifyDataSetChanged();
                        } else {
                            int reason = (Integer) event.response;
                            // Reason 408 leads to the authorisation button, 404 to the bind
                            // button, and any other value to the tappable invite state.
                            if (reason == 408) {
                                showAuthButton();
                            } else if (reason == 404) {
                                showBindButton();
                            } else {
                                showNoFriendState();
                            }
                        }
                    }
                } else {
                    showNoFriendState();
                }
                break;
            }
            // Binding result. With cacheHit the bind UI is hidden and friends are fetched again;
            // otherwise reason 302 shows the already-bound toast and any other value shows the
            // generic failure toast.
            case 704: {
                LoadingDialog2.dismiss();
                if (!event.showErrorIfAny()) {
                    if (event.cacheHit) {
                        noDataView.hide();
                        actionButton.setVisibility(View.GONE);
                        ToastUtils.show(getActivity(), R.string.bind_success);
                        requestFriends(null);
                    } else {
                        int reason = (Integer) event.response;
                        if (reason == 302) {
                            ToastUtils.show(getActivity(), R.string.this_facebook_had_binded);
                        } else {
                            ToastUtils.show(getActivity(), R.string.bind_fail);
                        }
                    }
                }
                break;
            }
            case 3108: {
                if (!event.showErrorIfAny()) {
                    if (event.cacheHit) {
                        // The payload is the row position passed to focusAsync in
                        // onFbFriendAction, and it is used directly as the list index of the row
                        // to mark as followed.
                        ContactsUser item = contacts.get((int)event.payload);
                        item.isFocus = true;
                        adapter.notifyItemChanged((int)event.payload);
                    }
                }
                break;
            }
            case 3204: {
                if (!event.showErrorIfAny()) {
                    if (event.cacheHit) {
                        // This is the unfollow counterpart of 3108; its payload is used the same
                        // way, as a row index.
                        ContactsUser item = contacts.get((int)event.payload);
                        item.isFocus = false;
                        adapter.notifyItemChanged((int)event.payload);
                    }
                }
                break;
            }
            case 3103: {
                // These follow-change events identify the user by uid in event.tag rather than by
                // position, so updateFocusState looks the rows up.
                if (event.cacheHit) {
                    updateFocusState(event, true);
                }
                break;
            }
            case 3203: {
                if (event.cacheHit) {
                    updateFocusState(event, false);
                }
                break;
            }
            case 3105: {
                if (event.cacheHit) {
                    updateFocusState(event, true);
                }
                break;
            }
        }
    }

    /**
     * Scans the whole list and updates every row whose uid equals the tag. For example, a tag of
     * 42 flips each row with uid 42 and refreshes only those rows.
     */
    private void updateFocusState(EventDispatcher.Event event, boolean isFocus) {
        int len = contacts.size();
        ContactsUser user;
        for (int i = 0; i < len; i++) {
            user = contacts.get(i);
            if (user.uid == (Integer) event.tag) {
                user.isFocus = isFocus;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onContactAction(View view, int position) {
        // Share button clicked
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(ApiUrls.homeUrl))
                    .setContentTitle(getString(R.string.domain))
                    .setContentDescription(getString(R.string.invite_contacts_friend_text));
            String headImg = UserInfoManager.getInstance().getCurrentUser().headImg;
            if (!TextUtils.isEmpty(headImg)) {
                builder.setImageUrl(Uri.parse(headImg));
            }
            
            ShareLinkContent linkContent = builder.build();
            MessageDialog.show(this, linkContent);
        } else {
            ToastUtils.show(getActivity(), R.string.messenger_uninstalled);
        }

    }

    @Override
    public void onFbFriendAction(View view, int position) {
        clickedPosition = position;
        ContactsUser item = contacts.get(position);
        // A followed friend opens the action menu. Otherwise a follow request is sent with event
        // id 3108 and the row position as payload, and onEvent then handles it.
        if (item.isFocus) {
            showActionMenu();
        } else {
            FriendManager.getInstance().focusAsync(item.uid, 3108, position);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        clickedUserPosition = position;
        int creatorUid = contacts.get(clickedUserPosition).uid;
        // A uid of 0 is treated as no user, so no profile opens.
        if (creatorUid != 0) {
            Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
            intent.putExtra("uid", creatorUid);
            ActivityNavigator.startActivitySafely(getActivity(), intent);
        }
    }

}
