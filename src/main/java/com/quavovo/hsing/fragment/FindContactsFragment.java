/*
 * Shows which phone contacts use the service and lets the user follow them, open a private chat,
 * view their space or send an SMS invitation. onActivityCreated builds the list, subscribes to
 * EventDispatcher event ids and checks the contacts preference. When access is allowed,
 * loadContacts shows a loading dialog and starts a background sync; its result arrives as event
 * 801 and fills the contacts list that the adapter shares. Follow and unfollow events update the
 * isFocus flag of matching rows and refresh only those rows. Events are handled only while the
 * fragment has an activity, and onDestroy unsubscribes and closes both dialogs.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.ContactsAdapter2;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ContactSync;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

public class FindContactsFragment extends Fragment implements ContactsAdapter2.ContactFocusClickListener,
        ContactsAdapter2.ContactActionListener,
        ContactsAdapter2.ContactItemClickListener,
        EventDispatcher.EventListener {

    private RecyclerView recyclerView;
    private ActionMenu popupDialog;
    private int clickedPosition;
    private ContactsAdapter2 adapter;
    NoDataView2 noDataView;
    TextView actionButton;
    /**
     * Row whose follow button was last tapped, stored before the popup menu is shown.
     */
    int position;
    ArrayList<ContactsUser> contacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_contacts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Subscribing before updateViewState starts a sync ensures that its 801 result is
        // delivered here.
        EventDispatcher.getInstance().subscribe(this,
                801,
                802,
                3107,
                3205,
                3103,
                3203,
                3105);
        updateViewState();
    }

    private void initViews() {
        noDataView = (NoDataView2) getView().findViewById(R.id.fragment_find_contacts_no_friend_tv);
        actionButton = (TextView) getView().findViewById(R.id.fragment_find_contacts_action_btn);
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_find_contacts_rv);
        // Tells RecyclerView that item changes never alter its own size, so it can skip relayout
        // of the view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        contacts = new ArrayList<>();
        // The adapter holds this list by reference; the list starts empty and is filled when event
        // 801 reports a cache hit.
        adapter = new ContactsAdapter2(contacts);
        // The fragment handles row taps, follow taps and invite taps itself.
        adapter.setItemClickListener(this);
        adapter.setFocusClickListener(this);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecommendTabFragment.TabScrollListener());
    }
    
    /**
     * Branches on the stored permission flag: if access is allowed, contacts load right away;
     * otherwise a prompt with an "enable now" button is shown.
     */
    private void updateViewState() {
        if (AppPrefs.getInstance().isAllowUseContacts()) {
            noDataView.hide();
            actionButton.setVisibility(View.GONE);
            loadContacts();
        } else {
            noDataView.setNoDataText(R.string.look_at_who_use_qsing_in_contacts);
            noDataView.showNoContacts();
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.enable_now);
            actionButton.setOnClickListener(new ContactsRefreshListener(this));
        }
    }

    private void showEmptyState() {
        noDataView.showLoadFailed();
        actionButton.setVisibility(View.GONE);
        // Tapping the failure view runs FindContactsClickListener with this fragment.
        noDataView.setOnClickListener(new FindContactsClickListener(this));
    }

    final void loadContacts() {
        // The dialog is dismissed when event 801 arrives, or in onDestroy.
        LoadingDialog2.show(getActivity(), R.string.loading);
        ContactSync.syncContactsInBackground();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first means no event reaches the fragment while it is being torn down.
        EventDispatcher.getInstance().unsubscribe(this);
        LoadingDialog2.dismiss();
        releasePopupDialog();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // A successful result for request 1 re-checks the contacts flag and loads the contacts if
        // access is now allowed.
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                updateViewState();
            }
            break;
        }
    }

    /**
     * Item ids 0, 1 and -1 mark private message, cancel follow and cancel for
     * FindContactsItemClickListener.
     */
    private ActionMenu createPopupDialog(Context context) {
        List<ListDialogs.ListItem> items = new ArrayList<>();
        items.add(new ListDialogs.ListItem(context.getString(R.string.private_message), false, 0));
        items.add(new ListDialogs.ListItem(context.getString(R.string.cancel_focus), false, 1));
        items.add(new ListDialogs.ListItem(context.getString(R.string.cancel), false, -1));
        popupDialog = ListDialogs.createListDialog(context, items, new FindContactsItemClickListener(this));
        return popupDialog;
    }

    /**
     * Built once on first use and reused until releasePopupDialog clears it.
     */
    public void showPopupDialog() {
        if (popupDialog == null) {
            popupDialog = createPopupDialog(getActivity());
        }
        popupDialog.show();
    }

    public void dismissPopupDialog() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    public void releasePopupDialog() {
        dismissPopupDialog();
        popupDialog = null;
    }

    void openPrivateChat(UserInfo user) {
        if (user != null) {
            Intent i = new Intent(getActivity(), PrivateChatActivity.class);
            i.putExtra("opposite_uid", user.uid);
            i.putExtra("opposite_nick", user.nick);
            ActivityNavigator.startActivitySafely(getActivity(), i);
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event msg) {
        // Events that arrive after the fragment has left its activity are dropped, because the
        // view code below needs it.
        if (getActivity() == null) return;
        switch (msg.id) {
        // After the error check, a true success flag shows the no-friends text; otherwise a cache
        // hit supplies the list in response, and any other case shows the load-failed state.
        case 801:
            LoadingDialog2.dismiss();
            if (msg.showErrorIfAny()) {
                showEmptyState();
            } else {
                if (msg.success) {
                    actionButton.setVisibility(View.GONE);
                    noDataView.setNoDataText(R.string.your_contacts_have_no_friend);
                    noDataView.showNoContacts();
                } else {
                    if (msg.cacheHit) {
                        noDataView.hide();
                        actionButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        contacts.clear();
                        // The unchecked cast assumes response is an ArrayList of ContactsUser; any
                        // other type throws ClassCastException here.
                        contacts.addAll((ArrayList<ContactsUser>) msg.response);
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmptyState();
                    }
                }
            }
            break;
        // 3103, 3105 and 3203 identify the user by uid in msg.tag and change every matching row:
        // 3103 and 3105 mark the user followed, 3203 unfollowed.
        case 3103:
            if (msg.cacheHit) {
                updateFocusState(msg, true);
            }
            break;
        case 3105:
            if (msg.cacheHit) {
                updateFocusState(msg, true);
            }
            break;
        case 3203:
            if (msg.cacheHit) {
                updateFocusState(msg, false);
            }
            break;
        case 3107:
            // Here payload is read as a row index; onFocusClick passes the tapped position along
            // with id 3107.
            if (!msg.showErrorIfAny() && msg.cacheHit) {
                ContactsUser user = contacts.get((Integer) msg.payload);
                user.isFocus = true;
                adapter.notifyItemChanged((Integer) msg.payload);
            }
            break;
        case 3205:
            if (!msg.showErrorIfAny() && msg.cacheHit) {
                ContactsUser user = contacts.get((Integer) msg.payload);
                user.isFocus = false;
                adapter.notifyItemChanged((Integer) msg.payload);
            }
            break;
        }
    }

    /**
     * Scans every row, so duplicate uids are all updated; tag must be an Integer or the cast
     * throws.
     */
    private void updateFocusState(EventDispatcher.Event msg, boolean isFocus) {
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            ContactsUser user = contacts.get(i);
            if (user.uid == (Integer) msg.tag) {
                user.isFocus = isFocus;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onActionClick(View view, int position) {
        // Everything after the first dash is kept: "12-345-6" becomes "345-6".
        String mobile = contacts.get(position).mobile;
        // Numbers stored as "prefix-number" keep only the part after the first dash
        if (mobile.contains("-")) {
            mobile = mobile.substring(mobile.indexOf("-") + 1);
        }
        // smsto: with ACTION_SENDTO opens a messaging app addressed to the number, with the
        // invitation text prefilled through sms_body.
        Uri smsToUri = Uri.parse("smsto:" + mobile);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", getActivity().getString(R.string.invite_contacts_friend_text));
        ActivityNavigator.startActivitySafely(getActivity(), intent);
    }

    @Override
    public void onFocusClick(View view, int position) {
        this.position = position;
        ContactsUser user = contacts.get(position);
        // A followed contact gets the menu; a contact not yet followed is followed asynchronously,
        // passing event id 3107 and the row position.
        if (user.isFocus) {
            showPopupDialog();
        } else {
            FriendManager.getInstance().focusAsync(user.uid, 3107, position);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        clickedPosition = position;
        int uid = contacts.get(position).uid;
        // A uid of 0 opens nothing.
        if (uid != 0) {
            Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
            intent.putExtra("uid", uid);
            ActivityNavigator.startActivitySafely(getActivity(), intent);
        }
    }
}
