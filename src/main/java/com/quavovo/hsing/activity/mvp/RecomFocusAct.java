/*
 * Shows recommended users for the user to tick before entering the main screen. onCreate asks
 * FocusUserManager for the talent users when online, and onTalentUsersLoaded fills the users list
 * that FocusUserAdapter shares. Row taps flip each user's isFocus flag in that list. The Done menu
 * item collects the ticked users and hands them to FocusUserManager, then, like Back, opens
 * MainActivity and finishes this screen.
 */
package com.quavovo.hsing.activity.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.adapter.FocusUserAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.FocusUserManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

/**
 * Last step of sign-up: recommended singers (getTalentUser), all ticked at first. Done follows the
 * ticked ones in one FocusInReg request and opens the main screen; Back skips without following.
 */
public class RecomFocusAct extends BasicActivity implements FocusUserManager.FocusUserListener, OnIntPairListener {

    /**
     * Backing list of the adapter, refilled in place; each entry's isFocus flag is the tick state
     * read when Done is tapped.
     */
    private final ArrayList<FocusUser> users = new ArrayList<>();
    private FocusUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom_focus);
        ToolbarUtils.setTitleRes(getToolbar(), this, R.string.recom_focus_title);
        ListView listView = (ListView) findViewById(R.id.recom_focus_lv);
        adapter = new FocusUserAdapter(this, users, this);
        listView.setAdapter(adapter);
        FocusUserManager.getInstance().addListener(this);
        // Offline, no request is made, so the list stays empty and Done passes an empty selection
        // to the manager.
        if (NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.show(this, R.string.loading);
            FocusUserManager.getInstance().requestTalentUsers();
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared manager so a late answer does not reach this finished
        // screen.
        FocusUserManager.getInstance().removeListener(this);
        LoadingDialog2.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem doneItem = menu.add(0, R.id.done_menu_id, 0, R.string.done);
        // Kept in the toolbar with its label rather than in the overflow menu.
        MenuItemCompat.setShowAsAction(doneItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done_menu_id) {
            // Built from the isFocus flags at tap time, so a row unticked before Done leaves that
            // user out.
            ArrayList<FocusUser> chosen = new ArrayList<>();
            for (FocusUser user : users) {
                if (user.isFocus) chosen.add(user);
            }
            // Sends the chosen uids as one comma-separated FocusInReg request.
            FocusUserManager.getInstance().unfollowUsers(chosen);
            openMain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never just closes this screen; it leads to the main screen
        // as Done does.
        openMain();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // The sign-up screens below this one are not returned to.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityNavigator.startActivitySafely(this, intent);
        finish();
    }

    @Override
    public void onTalentUsersLoaded(boolean success, ArrayList<FocusUser> list) {
        // Dismissed on failure too; a null list counts as failure and keeps the current rows.
        LoadingDialog2.dismiss();
        if (success && list != null) {
            users.clear();
            users.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.load_fail);
        }
    }

    /**
     * FocusUserAdapter reports (view id, position); a tap on the row or its button ticks or unticks
     * that singer.
     */
    @Override
    public void onIntPair(int viewId, int position) {
        FocusUser user = users.get(position);
        // Flips the flag in the shared list and redraws; a tap on the row and on its button both
        // arrive here, since viewId is ignored.
        user.isFocus = !user.isFocus;
        adapter.notifyDataSetChanged();
    }
}
