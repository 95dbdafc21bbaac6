/*
 * Searches users by nickname or id typed into a toolbar field and lists the matches. Editor
 * actions go to SearchUserEditorActionListener. onRetry validates the keyword and the network,
 * shows a loading dialog and posts a SearchUser request, with SearchUserResponseHandler handling
 * the reply. When the no-data view is tapped, the list is cleared and the search is sent again.
 * The adapter follows the pause, resume and destroy lifecycle.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SearchUserListAdapter;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class SearchUserActivity2 extends BasicActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user2);
        // onEmojiClick sets up the loading dialog and the no-data view; onStopped then adds the
        // toolbar search field. The adapter and list are created only after both.
        onEmojiClick();
        onStopped();

        userAdapter = new SearchUserListAdapter(this);
        resultList = (RecyclerView) findViewById(R.id.activity_search_user2_rv);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(userAdapter);
    }

    SearchUserListAdapter userAdapter;
    LoadingDialog loadingDialog;
    NoDataView2 noDataView;

    private void onEmojiClick() {
        loadingDialog = new LoadingDialog(this);
        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        // Sets the text the no-data view shows when no user is found. This activity handles clicks
        // on it.
        noDataView.setNoDataText(R.string.no_find_user);
        noDataView.setOnClickListener(this);
    }

    private MenuItem cancelMenuItem;

    private void onStopped() {
        searchEdit = ToolbarUtils.addSearchBarNoMargin(getToolbar(), this);
        searchEdit.setOnEditorActionListener(new SearchUserEditorActionListener(this));
        searchEdit.setHint(R.string.search_user_by_id_hint);
        KeyboardUtils.showKeyboardDelayed(searchEdit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        cancelMenuItem = menu.add(0, R.id.cancel_id, 0, R.string.cancel);
        MenuItemCompat.setShowAsAction(cancelMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        cancelMenuItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.cancel_id:
                finish();
                break;
        }
        return true;
    }

    private EditText searchEdit;
    private RecyclerView resultList;

    final void onRetry() {
        String keyWords = searchEdit.getText().toString().trim();
        // A trimmed keyword that is empty shows a prompt and sends no request.
        if (TextUtils.isEmpty(keyWords)) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.please_input_nick_or_id);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            // When offline, the no-data view shows the load-failed state alongside the toast, and
            // no request is sent.
            noDataView.showLoadFailed();
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            return;
        }
        // The null check covers onRetry being called before onEmojiClick has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        RequestParams params = new RequestParams();
        params.put("action", "SearchUser");
        // The keyword is sent trimmed, so for example "  123 " is searched as "123".
        params.put("keyword", keyWords);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, new SearchUserResponseHandler(this), 0, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        userAdapter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userAdapter.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the adapter is released here; the loading dialog is left as it is.
        userAdapter.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                if (noDataView != null) {
                    noDataView.hide();
                }
                // Replaces the results with an empty list before the search runs again, so old
                // matches are not shown during the retry.
                userAdapter.replaceUsers(new ArrayList<UserInfo>());
                onRetry();
                break;
        }
    }
}
