/*
 * Shows the gifts a user has received in a three-column grid. The list starts from the extra_gifts
 * intent extra. When that is empty, it starts from the JSON cached in shared preferences under
 * save_gift_ plus the user's uid. requestGifts then refreshes it from the server, and parseGifts
 * saves each successful response array to that cache and refills the list in place, so the
 * adapter, which holds the same list, only needs notifying.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.GiftListAdapter;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGiftsActivity extends BasicActivity{
    private GiftListAdapter adapter;
    private GridView gridView;
    ArrayList<FriendsSongMenuGiftItem>      gifts;
    NoDataView2 noDataView;
    /**
     * Read from the extra_user extra; its uid keys both the cache and the request.
     */
    private UserInfo user;
    LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gifts);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.receive_k_gifts, backListener);
        loadingDialog=new LoadingDialog(this);
        Intent i=getIntent();
        user = (UserInfo) i.getSerializableExtra("extra_user");
        gifts = (ArrayList<FriendsSongMenuGiftItem>) i
                .getSerializableExtra("extra_gifts");
        if(gifts==null||gifts.size()==0){
            String string = SharedPrefUtil.getInstance().getString3("save_gift_" + user.uid,
                    null);
            if (string != null) {
                try {
                    // A cached string that is not valid JSON is ignored and the list stays null,
                    // which setupGrid turns into an empty list.
                    gifts = parseGiftItems(new JSONArray(string));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
        setupGrid();
        requestGifts();
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(gifts!=null){
            gifts.clear();
            gifts = null;
        }
    }

    private void setupGrid() {
        if (gifts == null) {
            gifts = new ArrayList<FriendsSongMenuGiftItem>();
        }
        adapter=new GiftListAdapter(gifts);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(DensityUtils.dpToPxLegacy(getApplicationContext(), 1.0f));
        gridView.setHorizontalSpacing(DensityUtils.dpToPxLegacy(getApplicationContext(), 1.0f));
        gridView.setAdapter(adapter);
        noDataView = (NoDataView2)findViewById(R.id.nodata);
        noDataView.setOnClickListener(new RefreshGiftsClickListener(this));
        // Offline with nothing to show, the no-data view replaces the grid with a network tip.
        // Online with nothing to show, a loading dialog is shown while the request runs.
        if (!NetworkUtils.isNetworkConnected()&& (gifts == null || gifts.size() == 0)){
            noDataView.setNoDataText(R.string.net_is_invalid_tip);
            noDataView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else if (gifts == null || gifts.size() == 0) {
            loadingDialog.show();
        }
    }
    
    /**
     * Asks for the gift ranking of user.uid, sending the viewer's uid and token;
     * GiftsResponseCallback handles the reply.
     */
    final void requestGifts(){
        RequestParams params = new RequestParams();
        params.put("action", "GetUserGiftRank");
        params.put("uid",  HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("singerUid", user.uid);
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params,
                new GiftsResponseCallback(this), 0, null);
    }

    /**
     * Parses one gift per JSON object in array order; an empty array gives an empty list, and an
     * entry that is not an object throws JSONException.
     */
    private static ArrayList<FriendsSongMenuGiftItem> parseGiftItems(JSONArray array) throws JSONException {
        ArrayList<FriendsSongMenuGiftItem> items = new ArrayList<FriendsSongMenuGiftItem>();
        for (int i = 0; i < array.length(); i++) {
            items.add(FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(array
                    .getJSONObject(i)));
        }
        return items;
    }

    /**
     * Does nothing unless the response reports success and carries an array.
     */
    protected void parseGifts(String responseBody) throws JSONException {
        JSONObject response = new JSONObject(responseBody);
        if (JsonResponseUtils.isSuccess(response)) {
            JSONArray array = JsonResponseUtils.getResponseArray(response);
            if (array != null) {
                // Caches the raw array before parsing, so a later opening without gifts in the
                // intent shows these first.
                SharedPrefUtil.getInstance().putString3("save_gift_" + user.uid,
                        array.toString());

                ArrayList<FriendsSongMenuGiftItem> tempGifts = parseGiftItems(array);
                if(gifts==null){
                    gifts = new ArrayList<FriendsSongMenuGiftItem>();
                }
                // Clearing and refilling keeps the list instance the adapter was built with.
                gifts.clear();
                gifts.addAll(tempGifts);
                adapter.notifyDataSetChanged();
                if(gifts.size()==0){
                    noDataView.setNoDataText(R.string.not_receive_gifts);
                    noDataView.showNoData();
                    // An empty result removes the refresh click, so tapping the message does not
                    // request again.
                    noDataView.setOnClickListener(null);
                    gridView.setVisibility(View.GONE);
                }

            }
        }
    }

}
