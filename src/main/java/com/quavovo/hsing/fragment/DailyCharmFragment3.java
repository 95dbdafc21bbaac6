/*
 * Shows the daily charm ranking in a RecyclerView, first from a cache and then from the network.
 * CharmRankingLoader drives the flow: requestCharmList asks it for cached data, and
 * onCachedRankingLoaded fills the list and, when online, asks for a fresh ranking, which
 * onRankingReceived then swaps in. The inner adapter draws each entry with a rank badge or number,
 * avatar, nick, title, level, medals and charm value. Its click listener opens the user's space.
 * Fragment and adapter share charmList, which is edited in place.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.utils.CharmRankingLoader;
import com.quavovo.hsing.utils.MedalViews;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class DailyCharmFragment3 extends Fragment implements View.OnClickListener, CharmRankingLoader.DailyRankingListener {

    private RecyclerView friendsRecyclerView;
    private ArrayList<CharmUserItem> charmList;
    private CharmRankAdapter charmAdapter;

    private NoDataView2 noDataView;
    private LoadingDialogView loadingView;

    private CharmRankingLoader charmLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_charm, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before initAdapter, which registers this fragment as the loader's daily
        // listener; onDestroy clears that listener.
        charmLoader = new CharmRankingLoader();

        // Order matters: the adapter must exist before initViews attaches it, and the listener
        // must be set before requestCharmList leads to a callback.
        initAdapter();
        initViews();
        requestCharmList();
    }

    private void initAdapter() {
        charmLoader.setDailyListener(this);
        charmList = new ArrayList<CharmUserItem>();
        charmAdapter = new CharmRankAdapter(getActivity(), charmList);
    }

    private void initViews() {
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);

        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);
        friendsRecyclerView = (RecyclerView) getView().findViewById(R.id.daily_charm_rv);
        friendsRecyclerView.setHasFixedSize(true);
        friendsRecyclerView.setItemAnimator(null);
        LinearLayoutManager recommLayoutManager = new LinearLayoutManager(getActivity());
        recommLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsRecyclerView.setLayoutManager(recommLayoutManager);
        friendsRecyclerView.setAdapter(charmAdapter);
    }

    private void requestCharmList() {

        // Starts the cache-then-network sequence; the retry in onClick uses the same call.
        charmLoader.notifyCachedRanking("daily", 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        charmLoader.clearDailyListener();
    }

    @Override
    public void onRankingReceived(boolean success, ArrayList<CharmUserItem> items, Object obj) {
        // A failed fresh load leaves the cached rows on screen; a successful but empty one shows
        // the list-empty message.
        loadingView.hide();
        if (success) {
            charmList.clear();
            charmList.addAll(items);
            charmAdapter.notifyDataSetChanged();
            if (charmList.size() == 0) {
                noDataView.setNoDataText(R.string.list_empty);
                noDataView.showNoData();
            }
        }
    }

    @Override
    public void onCachedRankingLoaded(boolean success, ArrayList<CharmUserItem> items, Object obj) {
        // Cached rows appear straight away. The spinner stays only if the cache load failed and
        // the network request is still pending.
        if (success) {
            charmList.clear();
            charmList.addAll(items);
            charmAdapter.notifyDataSetChanged();
            loadingView.hide();
        }
        if (NetworkUtils.isNetworkConnected()) { // 网络可用，请求更新数据
            charmLoader.requestRanking("daily", 1);
        } else {
            // 网络不可用，缓存数据已经加载，toast提示网络不可用，否则，直接显示加载失败
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            if (!success) {
                noDataView.showLoadFailed();
                loadingView.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Retry from the no-data view: hide it and rerun the cache-then-network load.
        case R.id.no_data_root_layout: {
            noDataView.hide();
            requestCharmList();
            break;
        }
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class CharmViewHolder extends RecyclerView.ViewHolder
    {
        View itemLayout;
        TextView positionTv;
        RoundImageView portraitIv;
        UserNickTextView nickTv;
        ImageView titleIv;
        ImageView levelIv;
        LinearLayout medalsLayout;
        TextView charmValueTv;

        public CharmViewHolder(View convertView) {
            super(convertView);
            itemLayout = convertView.findViewById(R.id.charm_item_rlayout);
            positionTv = (TextView) convertView.findViewById(R.id.charm_rank_position_tv);
            portraitIv = (RoundImageView) convertView.findViewById(R.id.charm_rank_portrait_iv);
            nickTv = (UserNickTextView) convertView.findViewById(R.id.charm_rank_singer_tv);
            titleIv = (ImageView) convertView.findViewById(R.id.charm_rank_title_iv);
            levelIv = (ImageView) convertView.findViewById(R.id.charm_rank_level_iv);
            medalsLayout = (LinearLayout) convertView.findViewById(R.id.charm_rank_medals_layout);
            charmValueTv = (TextView) convertView.findViewById(R.id.charm_rank_charm_value);
        }
    }

    /**
     * Non-static inner class, so getFragment can reach the outer fragment for starting activities.
     * charmUsers is the same list object as charmList, so the fragment's clear and addAll show
     * here after notifyDataSetChanged.
     */
    public class CharmRankAdapter extends RecyclerView.Adapter
    {
        public Context context;
        public ArrayList<CharmUserItem> charmUsers;
        /**
         * Badge drawables for the first three ranks, indexed by position 0 to 2.
         */
        private int[] listIcons = new int[]{R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3};

        public CharmRankAdapter(Context contx, ArrayList<CharmUserItem> charmUsers)
        {
            this.context = contx;
            this.charmUsers = charmUsers;
        }

        // The fragment that owns this adapter, used by the item click listener
        DailyCharmFragment3 getFragment() {
            return DailyCharmFragment3.this;
        }

        @Override
        public int getItemCount() {
            return charmUsers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CharmUserItem item = charmUsers.get(position);
            CharmViewHolder viewHolder = (CharmViewHolder) holder;

            // The top three get a badge instead of a number. For example, position 0 shows
            // gift_list_1 with no text, and position 3 shows the text 4 with no background.
            if (position < 3) {
                viewHolder.positionTv.setText("");
                viewHolder.positionTv.setBackgroundResource(listIcons[position]);
            } else {
                viewHolder.positionTv.setText(String.valueOf(position + 1));
                viewHolder.positionTv.setBackgroundDrawable(null);
            }
            // Every item must carry a non-null mUserInfo, because this line and the following ones
            // read it.
            ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, viewHolder.portraitIv, HSingApplication.loginOptions);
            viewHolder.nickTv.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
            // Title and level drawables are looked up by name, so singerTitleLv 5 gives
            // song_friends_5. getIdentifier returns 0 for a name that is not found, and that
            // clears the background.
            viewHolder.titleIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_" + item.mUserInfo.singerTitleLv, "drawable", context.getPackageName()));
            viewHolder.levelIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_o" + PagingUtils.pageCount(item.mUserInfo.singerLv), "drawable", context.getPackageName()));
            MedalViews.showRecentMedals(viewHolder.medalsLayout, item.mUserInfo);
            viewHolder.charmValueTv.setText(item.mValue+"");
            // CharmItemClickListener2 reads this position tag to find the clicked user; a new
            // listener is attached on every bind.
            viewHolder.itemLayout.setTag(position);
            viewHolder.itemLayout.setOnClickListener(new CharmItemClickListener2(this));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached, since RecyclerView attaches rows
            // itself.
            View root = LayoutInflater.from(context).inflate(R.layout.charm_rank_item, parent, false);
            return new CharmViewHolder(root);
        }
    }
}
