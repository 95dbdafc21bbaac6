/*
 * Loads the home feed from several sources into lists that one HomeRecomAdapter shows. onCreate
 * subscribes to events 511, 512 and 513, dispatches a RecommendLoader for 513, posts an activity
 * event, applies a stored star module, asks GoodVoiceManager for the game list and requests idol
 * info. onActivityCreated then builds the adapter and views and starts the hot-family request.
 * Results arrive in onEvent, onGameListLoaded, onResult and NowIdolCallback, each refilling a list
 * when it has data and then notifying the adapter; a 513 result always chains a 512 request.
 * reloadAll re-requests the data for pull-to-refresh and the no-data view, and onDestroy
 * unregisters and drops the lists.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.HomeRecomAdapter;
import com.quavovo.hsing.cache.RecommendLoader;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.ScrollListenerAdapter;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ActivityListUtils;
import com.quavovo.hsing.utils.FamilyApi;
import com.quavovo.hsing.utils.GoodVoiceManager;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home recommendation feed. Banners, modules, clans, past rank items and the star module are
 * cleared and refilled in place. They stay the same list objects that were handed to the adapter's
 * constructor, and each refill is followed by adapter.notifyDataSetChanged().
 */
public class NewRecommendFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, EventDispatcher.EventListener, ScrollListenerAdapter.ScrollCallback
    , GoodVoiceManager.GoodVoiceListener, HttpHelper2.ResultCallback {
    HomeRecomAdapter adapter;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    private ArrayList<Banner> banners;
    private ArrayList<GoodVoicePastRankItem> pastRankItems;
    private ArrayList<RecomModule> recomModules;
    private ArrayList<Clan> clans;
    private ArrayList<RecomModule> starModules;
    private HSingSwipeRefreshLayout refreshLayout;
    private boolean needsRefresh = true;
    private NoDataView2 noDataView;

    /**
     * Posts an activity event with the fixed arguments 5, 8 and 511 through ActivityListUtils; it
     * runs from onCreate and from every reloadAll.
     */
    public static class RefreshHelper {
        public static void postRefreshEvent() {
            ActivityListUtils.postActivityEvent(5, 8, 511);
        }
    }


    /**
     * Stores the flag in the arguments under "IsRecommRefresh".
     */
    public static NewRecommendFragment newInstance(boolean isResresh) {
        NewRecommendFragment fragment = new NewRecommendFragment();
        Bundle b = new Bundle();
        b.putBoolean("IsRecommRefresh", isResresh);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These four lists are made here, before onActivityCreated passes them to the adapter;
        // clans is made there instead.
        banners = new ArrayList<Banner>();
        pastRankItems = new ArrayList<GoodVoicePastRankItem>();
        recomModules = new ArrayList<RecomModule>();
        starModules = new ArrayList<RecomModule>();
        EventDispatcher.getInstance().subscribe(this, 511, 512, 513);

        Bundle args = getArguments();

        // Dispatches 513; its handler in onEvent always follows with a 512 request, so this one
        // call loads both.
        requestBanners();
        RefreshHelper.postRefreshEvent();

        // A stored star response is applied without notifying the adapter, because the adapter is
        // created later with starModules in its constructor; requestIdolInfo then fetches a fresh
        // one.
        String savedStarInfo = SharedPrefUtil.getInstance().getString3("save_play_with_star", null);
        if (null != savedStarInfo) {
            loadCachedStarModule(savedStarInfo);
        }

        GoodVoiceManager.getInstance().addListener(this);
        GoodVoiceManager.getInstance().getGameList();

        requestIdolInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_recommend, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clans = new ArrayList<>();
        // The hot-family result comes back to onResult below, which refills clans, so clans must
        // exist before this call.
        FamilyApi.loadHotFamily(0, 3, this);
        adapter = new HomeRecomAdapter(getActivity(), banners, recomModules, clans, pastRankItems, starModules);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_new_recommend_recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Scroll events reach onScrolled, which enables swipe-refresh only at the top of the list.
        recyclerView.setOnScrollListener(new ScrollListenerAdapter(this));

        noDataView = (NoDataView2) getView().findViewById(R.id.new_recom_nodata);
        noDataView.setOnClickListener(new NoDataClickListener(this));

        loadingDialog = new LoadingDialog(getActivity());

        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        EventDispatcher.getInstance().unsubscribe(this);
        GoodVoiceManager.getInstance().removeListener(this);
        // Lists are cleared and nulled; onGameListLoaded checks pastRankItems for null, so a game
        // list that arrives after this is dropped.
        if (pastRankItems != null) {
            pastRankItems.clear();
            pastRankItems = null;
        }
        if (banners != null) {
            banners.clear();
            banners = null;
        }
        if (recomModules != null) {
            recomModules.clear();
            recomModules = null;
        }
        if (starModules != null) {
            starModules.clear();
            starModules = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes item offsets, which depend on whether banners is empty.
        recyclerView.invalidateItemDecorations();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until onActivityCreated, so visibility hints before then are
        // ignored; auto-scroll runs only while the fragment is visible and is also stopped in
        // onStop.
        if (adapter != null) {
            if (isVisibleToUser) {
                adapter.startAutoScroll();
            } else {
                adapter.stopAutoScroll();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopAutoScroll();
        }
    }

    /**
     * Repeats the network loads for pull-to-refresh and the no-data view. It dispatches 512
     * directly rather than 513, so the 513 step is skipped, and the saved star module is not
     * reread.
     */
    final void reloadAll() {
        requestRecommendData();
        RefreshHelper.postRefreshEvent();
        GoodVoiceManager.getInstance().getGameList();
        FamilyApi.loadHotFamily(0, 3, this);
        requestIdolInfo();
    }

    /**
     * POSTs action idol.getNowIdolInfo with the current uid and token to ApiUrls.indexUrl;
     * NowIdolCallback passes a 200 response to loadCachedStarModule and then notifies the adapter.
     */
    private void requestIdolInfo() {
        RequestParams params = new RequestParams();
        params.put("action", "idol.getNowIdolInfo");
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, new NowIdolCallback(this), 0, null);
    }

    /**
     * Serves both the stored string and a fresh idol response. When JsonResponseUtils reports no
     * error message, the JSON is written back under "save_play_with_star" and response_data is
     * parsed into at most one star module, which replaces the list only when not null. A reported
     * error is shown as a toast, while a JSONException, including a missing response_data, is only
     * logged; in both cases starModules is left as it was. It never notifies the adapter; callers
     * do that.
     */
    void loadCachedStarModule(String cacheJson) {

        JSONObject result = null;
        try {
            result = new JSONObject(cacheJson);
            String errorMsg = JsonResponseUtils.getErrorMessage(result);
            if (errorMsg.equals("")) {
                SharedPrefUtil.getInstance().putString3("save_play_with_star", cacheJson);
                JSONObject data = result.getJSONObject("response_data");
                RecomModule starModule = RecomModule.parseModuleFromJson(data);
                if (null != starModule) {
                    starModules.clear();
                    starModules.add(starModule);
                }
            } else {
                ToastUtils.show(HSingApplication.getInstance(), JsonResponseUtils.getErrorMessage(result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        reloadAll();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Swipe-refresh is allowed only when item 0 is fully visible: if the first completely
        // visible item is 2, or none is (-1), it is disabled. During a refresh the setting is left
        // alone.
        if (!refreshLayout.isRefreshing()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            refreshLayout.setEnabled(firstVisiblePosition == 0);
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Events that arrive while the fragment has no activity are ignored.
        if (getActivity() != null) {
            switch (event.id) {
                case 511: {
                    // Only a hit changes anything for 511; a miss leaves banners as they are.
                    if (event.cacheHit) {
                        noDataView.hide();
                        banners.clear();
                        ArrayList<Banner> response = (ArrayList<Banner>) event.response;
                        banners.addAll(response);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
                case 512: {
                    // Any 512 result ends the loading dialog and the spinner, whether the request
                    // started from a 513 result or from reloadAll.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    if (event.cacheHit) {

                        noDataView.hide();
                        recomModules.clear();
                        ArrayList<RecomModule> recomModuleList = (ArrayList<RecomModule>) event.response;
                        recomModules.addAll(recomModuleList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The failure view appears only if banners, modules, past rank items and
                        // clans are all empty, so a miss keeps whatever is already shown;
                        // starModules is not part of the check.
                        if (recomModules.size() == 0 && banners.size() == 0 && pastRankItems.size() == 0 && clans.size() == 0) {
                            noDataView.showLoadFailed();
                        }
                        if (event.netInvalid) {
                            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                        }
                    }
                }
                break;
                case 513: {
                    // A hit shows its modules at once and a miss shows the loading dialog; both
                    // then request 512, whose result replaces recomModules and closes the dialog.
                    if (event.cacheHit) {
                        recomModules.clear();
                        ArrayList<RecomModule> response = (ArrayList<RecomModule>) event.response;
                        recomModules.addAll(response);
                        adapter.notifyDataSetChanged();
                    } else {
                        needsRefresh = false;
                        loadingDialog.show();
                    }
                    requestRecommendData();
                }
                break;
            }
        }
    }

    private void requestRecommendData() {
        new RecommendLoader(512).dispatch();
    }

    private void requestBanners() {
        new RecommendLoader(513).dispatch();
    }

    @Override
    public void onGameResultLoaded(boolean success, int errCode, String errMsg, GoodVoicePastRankItem result, ArrayList<GoodVoiceRankItem> rankList, int value) {

    }

    @Override
    public void onGameListLoaded(boolean success, int errCode, String errMsg, ArrayList<GoodVoicePastRankItem> list) {
        if (pastRankItems != null) {
            // A failed game list leaves the previous items in place.
            if (success) {
                noDataView.hide();
                pastRankItems.clear();
                pastRankItems.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onListenSong(boolean success, int errCode, String errMsg, SongFriendsCircleItem result) {

    }

    @Override
    public void onCurrentGameInfo(boolean success, int errCode, String errMsg, GoodVoicePastRankItem result) {

    }

    @Override
    public void onRateSong(boolean success, int errCode, String errMsg, int totalRate, int myRate) {

    }

    @Override
    public void onMySongListLoaded(boolean success, int errCode, String errMsg, ArrayList<GoodVoiceSongItem> list, int singRights) {

    }

    @Override
    public void onJoinGame(boolean success, int errCode, String message) {

    }

    @Override
    public void onMyGameRankLoaded(boolean success, int errCode, String errMsg, int singTotal, int myRank) {

    }

    @Override
    public void onCountLoaded(boolean success, int errCode, String errMsg, int count) {

    }

    @Override
    public void onResult(int retCode, String response, int i1, Object o) {
        // A 200 hides the failure view; the body is parsed and replaces clans whenever it is
        // non-null, independent of retCode.
        if (retCode == 200) {
            noDataView.hide();
        }
        if (response != null) {
            ArrayList<Clan> clansTemp = FamilyApi.parseClans(response);
            clans.clear();
            clans.addAll(clansTemp);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Inner, not static, so getItemOffsets can read the fragment's banners list; e.g. with 0
     * banners every item is set to zero offsets, with 3 banners only position 0 keeps the offsets
     * it was given.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        protected int spacing;

        public SpacingItemDecoration(Context context) {
            spacing = context.getResources().getDimensionPixelSize(R.dimen._15px);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // only the first item keeps its offsets while banners are shown
            if (banners.size() <= 0 || parent.getChildLayoutPosition(view) >= 1) {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
