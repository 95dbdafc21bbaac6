/*
 * Shows one user's works inside UserSpaceActivity. A CircleItemsTask starts loading. Event 202
 * shows any cached items and then issues a MySongRequest, whose event 203 result replaces the
 * list. When the adapter calls onSimple, the next page is requested after the last song id and
 * appended as event 205. Two HTTP requests fetch the chorus and accompany counts, which feed
 * adapter.setCounts. Zero counts and an empty 203 each count toward the three empty signals that
 * reveal the no-works view. The receiver, the event subscriptions and the delete dialog are set up
 * from onActivityCreated onward and released in onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.LaunchChorusActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.SongFriendsAdapter2;
import com.quavovo.hsing.cache.CircleItemsTask;
import com.quavovo.hsing.cache.MySongRequest;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.SongCircleMoreMenu;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWorksFragment extends Fragment implements EventDispatcher.EventListener,
        OnIntPairListener,OnSimpleListener,HttpHelper2.ResultCallback{

    /**
     * Both actions carry the ApiUrls.appName prefix. ChorusCountReceiver handles them while it
     * is registered, from onActivityCreated to onDestroy.
     */
    public static final String accompanyCountAction = ApiUrls.appName+"_get_accompany_count";
    public static final String updateDataListAction=ApiUrls.appName+"_updata_data_list";

    /**
     * Package-private so the receiver and dialog listeners in this package can read it. It is
     * copied from the host activity in onActivityCreated.
     */
    UserInfo userInfo;
    private RecyclerView worksList;
    SongFriendsAdapter2 adapter;
    LoadingDialogView loadingView;
    ConfirmDialog deleteDialog;

    private boolean isMyself = false;
    /**
     * True when the last page's event.request value was at least 20, so another page may exist.
     */
    private boolean hasMore = false;
    /**
     * Guards onSimple so only one load-more request runs at a time. Every 205 event for this user
     * clears it.
     */
    private boolean loadingMore = false;
    /**
     * Set only when a successful 203 comes back with no data. It stops setUserVisibleHint from
     * loading again.
     */
    private boolean dataLoaded = false;

    private LinearLayoutManager layoutManager;
    NoDataView2 noDataView;
    ArrayList<SongFriendsCircleItem> items;

    /**
     * Row from the last onIntPair call. The delete confirm listener and event 201 both read it.
     */
    int deletePosition;
    int accompanyCount=0;
    private int chorusCount=0;
    /**
     * Counts calls to showEmptyState, not distinct sources: a zero chorus count, a zero accompany
     * count and each empty successful song list.
     */
    private int emptyCount = 0;
    private int currentIndex;
    private BroadcastReceiver receiver = new ChorusCountReceiver(this);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the tab becomes visible with no rows, a known user and no
        // confirmed-empty result. A call before onActivityCreated sees a null userInfo and is
        // skipped, and creation then does the load if the tab is visible.
        if (isVisibleToUser && (items == null || items.size() == 0) && userInfo != null && !dataLoaded) {
            TaskExecutors.getInstance().executeShort(new CircleItemsTask(userInfo.uid,
                    0));
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The tab at index 0, or a tab already visible, loads in onActivityCreated. The other tabs
        // wait for setUserVisibleHint. The index defaults to 0 when the key is absent.
        currentIndex = args.getInt("current_index", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_works, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a UserSpaceActivity. userInfo and isSelf are read from
        // it once, here.
        UserSpaceActivity parentActivity = (UserSpaceActivity) getActivity();
        userInfo = parentActivity.userInfo;
        isMyself = parentActivity.isSelf;
        IntentFilter filter=new IntentFilter();
        filter.addAction(accompanyCountAction);
        filter.addAction(updateDataListAction);

        // Registered before initViews. onReceive runs on the main thread only after this method
        // returns, and by then the adapter exists.
        getActivity().registerReceiver(receiver, filter);
        loadAccompanyCount();
        loadChorusCount();
        initViews();
        // onEvent handles 201 (delete result), 202, 203, 205, 220 and 222. Ids 221 and 223 fall
        // through to the default branch.
        EventDispatcher.getInstance().subscribe(this,
                203, 201, 202, 205, 220, 221, 222, 223);

        if (userInfo != null && (currentIndex == 0 || getUserVisibleHint())) {
            TaskExecutors.getInstance().executeShort(new CircleItemsTask(userInfo.uid,
                    0));
        }

    }

    private void loadChorusCount() {
        // Type 2 is sent with request id 1, and onResult stores its response_data in chorusCount.
        RequestParams p = new RequestParams();
        p.put("uid", userInfo.uid);
        p.put("token", HSingApplication.getInstance().getToken());
        p.put("action", "GetSongCount");
        p.put("type",2);

        HttpHelper2.request(ApiUrls.indexUrl,HttpHelper2.HttpMethod.GET,p, this,1,null);
    }

    private void loadAccompanyCount() {
        // Type 3 is sent with request id 2, and onResult stores its response_data in
        // accompanyCount.
        RequestParams p = new RequestParams();
        p.put("uid", userInfo.uid);
        p.put("token", HSingApplication.getInstance().getToken());
        p.put("action", "GetSongCount");
        p.put("type",3);
        HttpHelper2.request(ApiUrls.indexUrl,HttpHelper2.HttpMethod.GET,p, this,2,null);
    }

    private void initViews() {
        worksList = (RecyclerView) getView().findViewById(R.id.fragment_user_works_lv);
        items=new ArrayList<SongFriendsCircleItem>();
        if(isMyself){
            adapter=new SongFriendsAdapter2(items, 1, true);
        }else{
            adapter=new SongFriendsAdapter2(items, 1, false);
        }
        // The fragment is both the adapter's simple listener, which drives load-more, and its
        // int-pair listener for row actions.
        adapter.setListener(this);
        adapter.setOnIntPairListener(this);
        layoutManager=new LinearLayoutManager(getActivity());
        worksList.setLayoutManager(layoutManager);
        worksList.setAdapter(adapter);
        loadingView = (LoadingDialogView) getView().findViewById(R.id.work_loading_view);
        noDataView = (NoDataView2) getView().findViewById(R.id.work_no_data);
        // showEmptyState removes this retry listener once the no-works view is final.
        noDataView.setOnClickListener(new NoDataRetryListener2(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        EventDispatcher.getInstance().unsubscribe(this);
        // The dialog is dismissed so it does not outlive the fragment.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    public void openSongDetail(int position){

        // Negative positions are ignored. Example: with three items, position 1 opens
        // FriendsSongActivity with all three song ids and a starting position of 1.
        if(position>=0){
            ArrayList<Integer> songIds= new ArrayList<Integer>();
            if (items != null){
                for(int i=0;i<items.size();i++)
                    songIds.add(items.get(i).mSong.SongId);
            }
            Intent intent = new Intent(getActivity(), FriendsSongActivity.class);
            intent.putExtra("extra_ids", songIds);
            intent.putExtra("extra_position", position);
            intent.putExtra("extra_myself",isMyself);

            ActivityNavigator.startActivitySafely(getActivity(), intent);

        }
    }

    @Override
    public void onEvent(final EventDispatcher.Event event) {
        // Events can arrive after detach. With no activity, every handler below is skipped.
        if(getActivity() == null){
            return;
        }
        switch (event.id) {
            case 201: {
                LoadingDialog2.dismiss();
                    // cacheHit acts as the success flag here. The row at deletePosition is
                    // removed; an out-of-range index is caught and logged, and the list is left
                    // unchanged.
                    if (event.cacheHit) {
                    try {
                        items.remove(deletePosition);
                        adapter.notifyDataSetChanged();
                        if (items.size() == 0) {
                            noDataView.setNoDataText(R.string.no_works);
                            noDataView.showNoData();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {

                    ToastUtils.show(getActivity(), R.string.delete_fail);
                }
            }
            break;
            case 202: {
                if((Integer) event.payload==userInfo.uid){

                    // Cached items are shown with load-more off. With no cache, the spinner
                    // appears instead. Either way, the network request follows.
                    if (event.cacheHit) {
                        ArrayList<SongFriendsCircleItem> newItems = (ArrayList<SongFriendsCircleItem>) event.response;
                        for (SongFriendsCircleItem item : newItems) {
                            // Each item is given this profile's userInfo before display.
                            item.mUserInfo = userInfo;
                        }
                        hasMore = false;
                        adapter.setLoadMoreEnabled(hasMore);
                        items.clear();
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingView.show();
                    }
                    new MySongRequest(userInfo.uid, 0, 203, 0).load();

                }

            }
            break;
            case 203:{
                // The views are reset before the uid check, so a 203 for another user still hides
                // the spinner and the no-data view.
                noDataView.hide();
                loadingView.hide();
                if((Integer) event.payload == userInfo.uid){

                    // Branch order matters. A network failure comes first. Next, showErrorIfAny is
                    // evaluated only when the list is empty, because && short-circuits. Then
                    // cached data is shown. A plain success without data is treated as an empty
                    // result.
                    if(event.netInvalid){
                        ToastUtils.show(getActivity(), R.string.net_is_invalid_tip);
                        if(items.size()==0){
                            noDataView.showLoadFailed();
                        }
                    }else if ( items.size() == 0 && event.showErrorIfAny()) {
                        adapter.setLoadMoreEnabled(false);
                    } else if (event.cacheHit) {
                        ArrayList<SongFriendsCircleItem> newItems = (ArrayList<SongFriendsCircleItem>) event.response;
                        for (SongFriendsCircleItem item : newItems) {
                            item.mUserInfo = userInfo;
                        }
                        items.clear();
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                        // Example: a request value of 12 turns load-more off, while 20 or more
                        // keeps it on.
                        if ((Integer) event.request < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        adapter.setLoadMoreEnabled(hasMore);
                    } else if (event.success) {  // 正常返回
                        dataLoaded = true;
                        hasMore = false;
                        items.clear();
                        adapter.setLoadMoreEnabled(hasMore);
                        adapter.notifyDataSetChanged();
                        // One of the three empty signals counted by showEmptyState.
                        showEmptyState();

                    }
                }
            }
            break;
            case 205: {

                if((Integer) event.payload==userInfo.uid){
                    // On an error, the break leaves the switch early and skips setLoadMoreEnabled,
                    // so load-more keeps its earlier state. loadingMore is reset first so a later
                    // onSimple can retry.
                    if (event.showErrorIfAny()) {
                        loadingMore = false;
                        break;
                    }
                    if (event.cacheHit) {
                        ArrayList<SongFriendsCircleItem> newItems = (ArrayList<SongFriendsCircleItem>) event.response;
                        for (SongFriendsCircleItem item : newItems) {
                            item.mUserInfo = userInfo;
                        }
                        // Appended rather than replaced, because this page follows the last song
                        // id that onSimple sent.
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                        if ((Integer) event.request < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else if (event.tag != null && (Boolean) event.tag) {
                        hasMore = false;
                    }
                    adapter.setLoadMoreEnabled(hasMore);
                    loadingMore = false;
                }
            }
            break;
            // 220 and 222 only refresh the adapter, and only when the payload is 1 or 2
            // respectively and the event has data. 220 also closes the loading dialog.
            case 220:
                LoadingDialog2.dismiss();
                if (!event.showErrorIfAny()&&(Integer)event.payload==1) {
                    if (event.cacheHit) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 222:
                    if (!event.showErrorIfAny()&&(Integer)event.payload==2) {
                        if (event.cacheHit) {
                            adapter.notifyDataSetChanged();

                        }
                    }

                break;
            default:
                break;
        }
    }

    private void showEmptyState(){
        // Example: a chorus count of 0, an accompany count of 0, then an empty song list make
        // three calls and show the no-works view, while two calls change nothing. Since the check
        // is for exactly 3, a fourth call does nothing.
        emptyCount++;
        if(emptyCount == 3){
            noDataView.setNoDataText(R.string.no_works);
            noDataView.showNoData();
            // Clearing the listener leaves the final no-works message without a retry action.
            noDataView.setOnClickListener(null);
        }
    }

    @Override
    public void onSimple() {

        if(hasMore&&!loadingMore){
            // The next page starts after the last loaded song's id. loadingMore blocks repeat
            // requests until event 205 clears it.
            new MySongRequest(userInfo.uid,items.get(items.size()-1).mSong.SongId, 205, 0).load();
            loadingMore=true;
        }

    }

    public void showDeleteDialog() {
        // The dialog is built once and reused. createDeleteDialog also assigns the field itself.
        if(deleteDialog==null)
            deleteDialog=createDeleteDialog(getActivity());

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private ConfirmDialog createDeleteDialog(Activity activity) {
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setGravity(Gravity.CENTER);
        deleteDialog.setTitle(R.string.confirm_delete);
        deleteDialog.setMessage(R.string.you_will_lost_praise_and_comment);
        deleteDialog.setNegativeButton(getString(R.string.no), new DeleteCancelListener2(this));
        deleteDialog.setPositiveButton(getString(R.string.yes),
                new DeleteConfirmListener2(this));
        return deleteDialog;
    }



    @Override
    public void onResult(int status, String content, int requestId, Object userData) {
        // Responses that arrive after the activity is gone or finishing are dropped.
        if(getActivity()==null||getActivity().isFinishing()){
            return;
        }
        switch (requestId) {
            case 1:
                if (status == 200) {
                    try {
                        JSONObject objs = new JSONObject(content);
                        int code = JsonResponseUtils.getStatusCode(objs);
                        // Only status code 0 updates a count, and a JSON error is logged while the
                        // old value is kept. Both stored counts go to the adapter on every
                        // response. Example: if response_data is 5 for the chorus count before the
                        // accompany reply arrives, the call is setCounts(5, 0).
                        if (code == 0) {
                            chorusCount=objs.getInt(
                                    "response_data");
                            adapter.setCounts(chorusCount,accompanyCount);
                            if (chorusCount==0){
                                showEmptyState();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:

                if (status == 200) {
                    try {
                        JSONObject objs = new JSONObject(content);
                        int code = JsonResponseUtils.getStatusCode(objs);
                        if (code == 0) {
                            accompanyCount=objs.getInt(
                                    "response_data");
                            adapter.setCounts(chorusCount,accompanyCount);
                            if (accompanyCount==0){
                                showEmptyState();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntPair(int status, int position) {
        // The position is saved for every action, not only delete, so it always holds the last row
        // touched.
        deletePosition=position;
        switch (status) {
            case R.id.song_friends_delete:
               showDeleteDialog();
                break;
            case R.id.song_friends_item_info_layout:
                // isMyself fills both flag arguments of the more menu.
                SongCircleMoreMenu.showMoreDialog(getActivity(), items.get(position), isMyself, isMyself, 0, position);
                break;
            case R.id.song_friends_layout:
                openSongDetail(position);
            break;
            case R.id.launch_chorus_layout:

                    // The chorus launch passes this profile's userInfo and does not use position.
                    Intent intent = new Intent(getActivity(), LaunchChorusActivity.class);
                    intent.putExtra("launch_chorus_userinfo",userInfo);
                    startActivity(intent);

            break;
            default:
                break;
        }
    }
}
