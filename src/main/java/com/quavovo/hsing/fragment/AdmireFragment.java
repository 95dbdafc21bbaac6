/*
 * Shows the users who contributed to a target user's charm, in a RecyclerView backed by
 * CharmRankAdapter. When the activity is created, the fragment sets tip texts from the extras
 * saved in setArguments. It then shows any list cached in shared preferences for that target and
 * always asks the server for a fresh list. AdmireResponseCallback receives the reply and calls
 * fillAdmireList, which re-caches the JSON and refills the adapter's list in place. Tapping a row
 * opens that user's space, and tapping the no-data view retries the request.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.CharmRankAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.AdmireItem;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdmireFragment extends Fragment implements View.OnClickListener, OnIntPairListener, OnSimpleListener {

    private RecyclerView recyclerView;
    CharmRankAdapter adapter;
    private View tipLayout;
    private TextView tip1Text;
    private TextView tip2Text;


    ArrayList<CharmUserItem> admireItems;

    NoDataView2 noDataView;

    private int targetUid;
    private int sex;
    private int charmValue;
    private ConfirmDialog progressDialog;

    LoadingDialog loadingDialog;

    /**
     * Extras are copied into fields here rather than read later from getArguments. Missing keys
     * and null args leave the value at 0, so a missing sex counts as the "he" case and a missing
     * uid targets uid 0.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (null != args) {
            targetUid = args.getInt("extra_uid", 0);
            sex = args.getInt("extra_sex", 0);
            charmValue = args.getInt("extra_charm", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_admire, container, false);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        admireItems = new ArrayList<>();
        // The adapter holds this same list object. fillAdmireList clears and refills it rather
        // than replacing it, so the adapter sees every update. The list must exist before the
        // first fillAdmireList call below.
        adapter = new CharmRankAdapter(getActivity(), admireItems, this, charmValue);
        adapter.setListener(this);
        adapter.setFooterEnabled(true);

        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_admire_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);


        recyclerView.setAdapter(adapter);

        tipLayout = getView().findViewById(R.id.fragment_admire_tip_layout);
        tip1Text = (TextView) getView().findViewById(R.id.fragment_admire_tip1_tv);
        tip2Text = (TextView) getView().findViewById(R.id.fragment_admire_tip2_tv);

        // Only sex 0 picks R.string.he. Every other value, such as 1 or 2, picks R.string.her.
        String txt = (sex == 0 ? getString(R.string.he) : getString(R.string.her));

        // On the logged-in user's own page, tip1 uses "you" and tip2 is the fixed admire_tip3.
        // Otherwise both tips use the pronoun, and admire_tip2 fills two placeholders with the
        // same word.
        if (targetUid == HSingApplication.getInstance().getUid()) {
            String temp = getString(R.string.you);
            tip1Text.setText(String.format(getString(R.string.admire_tip1), temp));
            tip2Text.setText(R.string.admire_tip3);
        }
        else {
            tip1Text.setText(String.format(getString(R.string.admire_tip1), txt));
            tip2Text.setText(String.format(getString(R.string.admire_tip2), txt, txt));
        }

        loadingDialog = new LoadingDialog(getContext());
        noDataView = (NoDataView2) getView().findViewById(R.id.nodate);
        noDataView.setOnClickListener(this);

        // The cache key is per target, e.g. "save_admire_42". A non-empty cached array is shown at
        // once. Null or an empty array shows the loading dialog. A parse failure is only logged
        // and leaves the list empty.
        String savedAdmireListString = SharedPrefUtil.getInstance().getString3("save_admire_" + targetUid, null);
        if (null == savedAdmireListString) {
            loadingDialog.show();
        }
        else {
            try {
                JSONArray savedAdmireListJson = new JSONArray(savedAdmireListString);
                if (savedAdmireListJson != null && savedAdmireListJson.length() > 0) {
                    fillAdmireList(savedAdmireListJson);
                }
                else {
                    loadingDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The request runs even when the cache filled the list. A later server reply then
        // overwrites both the cache and the shown rows.
        requestAdmires();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the list makes a late fillAdmireList skip the view update. That method still
        // writes the cache before this check.
        if (admireItems != null) {
            admireItems.clear();
            admireItems = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter=null;
        }
    }

    /**
     * This builds a GET with the target as peerUid plus the caller's uid and token. It hides the
     * no-data view first, so a retry clears an earlier failure state before the reply arrives.
     */
    private void requestAdmires() {
        loadingDialog.show();
        noDataView.hide();
        RequestParams params = new RequestParams();
        params.put("action", "GetUserContributeList");
        params.put("peerUid", targetUid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new AdmireResponseCallback(this),
                0, null);
    }

    /**
     * The raw array is stored before parsing. If any element throws JSONException, the cache has
     * already changed but the shown list has not. On success the list contents are replaced and
     * load-more is turned off. The tip layout is visible only when zero items came back.
     */
    final void fillAdmireList(JSONArray jsonArr) throws JSONException {
        SharedPrefUtil.getInstance().putString3("save_admire_" + targetUid, jsonArr.toString());
        ArrayList<CharmUserItem> items = new ArrayList<>();
        for (int i = 0, len = jsonArr.length(); i < len; ++i) {
            items.add(AdmireItem.parseFromJson(jsonArr.getJSONObject(i)));
        }
        if (admireItems != null) {
            adapter.setLoadMoreEnabled(false);
            admireItems.clear();
            admireItems.addAll(items);
            adapter.notifyDataSetChanged();
            if (admireItems.size() != 0) {
                tipLayout.setVisibility(View.GONE);
            }
            else {
                tipLayout.setVisibility(View.VISIBLE);
            }
        }

    }



    @Override
    public void onIntPair(int viewType, int position) {
        // The position indexes admireItems directly, and the uid comes from the item's mUserInfo.
        CharmUserItem item = admireItems.get(position);
        if (item != null) {
            int uid = item.mUserInfo.uid;
            Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    @Override
    public void onSimple() {
    }

    @Override
    public void onClick(View v) {
        // Only a click whose view id is no_data_root_layout starts a retry. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                loadingDialog.show();
                requestAdmires();
                break;
            default:
                break;
        }
    }
}
