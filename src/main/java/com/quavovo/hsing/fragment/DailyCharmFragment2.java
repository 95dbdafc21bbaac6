/*
 * Shows a weekly charm ranking in a RecyclerView. Once the activity is created, it builds the
 * loader, the list and the adapter, then asks the loader for the cached weekly ranking, page 1.
 * The cache callback fills the list and, if the network is connected, requests fresh data;
 * onRankingReceived then replaces the list again. Both callbacks write into the single charmUsers
 * list that the adapter holds, so every update is made in place and followed by
 * notifyDataSetChanged. A click on a view whose id is no_data_root_layout hides the no-data view
 * and repeats the load.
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

import com.km.kmusic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class DailyCharmFragment2 extends Fragment
        implements View.OnClickListener,
        CharmRankingLoader.WeeklyRankingListener
{

    private RecyclerView charmList;
    private CharmAdapter adapter;
    private CharmRankingLoader dataLoader;
    /**
     * Shared with the adapter. It is only cleared and refilled, never reassigned, so the adapter
     * keeps seeing the same list.
     */
    private ArrayList<CharmUserItem> charmUsers;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_daily_charm,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The loader must exist before initLoader registers this fragment as its weekly listener.
        // loadWeekly runs last because the callbacks it leads to use the views that initViews
        // looks up.
        dataLoader = new CharmRankingLoader();
        initLoader();
        initViews();
        loadWeekly();
    }

    private void initLoader()
    {
        dataLoader.setWeeklyListener(this);
        // The adapter is built around the still-empty list, before initViews attaches it to the
        // RecyclerView.
        charmUsers = new ArrayList<CharmUserItem>();
        adapter = new CharmAdapter(getActivity(),charmUsers);
    }

    private void initViews()
    {
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);
        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);
        charmList = (RecyclerView)getView().findViewById(R.id.daily_charm_rv);
        charmList.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged redraws the rows without animating them.
        charmList.setItemAnimator(null);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        charmList.setLayoutManager(mLayoutManager);
        charmList.setAdapter(adapter);
    }

    private void loadWeekly()
    {
        dataLoader.notifyCachedRanking("weekly", 1);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the setWeeklyListener call made in initLoader.
        dataLoader.clearWeeklyListener();
    }

    @Override
    public void onRankingReceived(boolean success, ArrayList<CharmUserItem> charmUsers, Object popUpList)
    {
        // The spinner is hidden whether or not the request succeeded. On failure, the current rows
        // and the no-data view are left as they were.
        loadingView.hide();
        if (success)
        {
            this.charmUsers.clear();
            this.charmUsers.addAll(charmUsers);
            adapter.notifyDataSetChanged();
            if (this.charmUsers.size() == 0)
            {

                noDataView.setNoDataText(R.string.list_empty);
                noDataView.showNoData();

            }
        }

    }

    @Override
    public void onCachedRankingLoaded(boolean success, ArrayList<CharmUserItem> charmUsers, Object popUpList)
    {
        // Cached rows are shown at once and the spinner is hidden. If there is no cache, the
        // spinner stays up while the network request runs.
        if (success)
        {
            this.charmUsers.clear();
            this.charmUsers.addAll(charmUsers);
            adapter.notifyDataSetChanged();
            loadingView.hide();
        }

        // The network check runs after the cache step in both cases. With no cache and no
        // connection, the user gets the toast and the load-failed view. With a cache but no
        // connection, only the toast appears and the cached rows stay.
        if (NetworkUtils.isNetworkConnected())
        {

            //网络已连接，则发送网络数据请求
            dataLoader.requestRanking("weekly", 1);

        }
        else
        {
            //网络出错，显示出数据无加载按钮
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            if (!success)
            {

                //加载失败，则显示加载出错
                noDataView.showLoadFailed();
                loadingView.hide();


            }

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only this id triggers a retry; any other id is ignored.
            case R.id.no_data_root_layout:
                noDataView.hide();
                // The retry reuses the same path as the first load.
                loadWeekly();
                break;
            default:
                break;
        }
    }

    /**
     * Binds charmUsers to charm_rank_item rows. The list is the fragment's own, so the fragment's
     * clear and addAll calls show up here after notifyDataSetChanged.
     */
    public class CharmAdapter extends RecyclerView.Adapter
    {
        /**
         * Reference to the enclosing fragment, kept as a field on the adapter that
         * UserSpaceClickListener receives below.
         */
        final DailyCharmFragment2 fragment = DailyCharmFragment2.this;
        /**
         * Badge drawables for the top three rows, indexed by positions 0 to 2.
         */
        private int[] rankBackgrounds = new int[]
        {
            R.drawable.gift_list_1,R.drawable.gift_list_2,
            R.drawable.gift_list_3
        };
        public Context context;
        public ArrayList<CharmUserItem> charmUsers;

        public CharmAdapter(Context context,ArrayList<CharmUserItem> charmUsers)
        {
            this.context = context;
            this.charmUsers = charmUsers;
        }

        @Override
        public int getItemCount()
        {
            return charmUsers.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            CharmUserItem charmUserItem = charmUsers.get(position);
            CharmViewHolder viewHolder = (CharmViewHolder) holder;
            // Example: position 0 gets the first badge and no text. Position 3 gets the text "4"
            // and a null background, which also clears any badge left on a recycled holder.
            if (position < 3)
            {
                viewHolder.rankText.setText("");
                viewHolder.rankText.setBackgroundResource(rankBackgrounds[position]);

            }
            else
            {
                viewHolder.rankText.setText(String.valueOf(position + 1));

                viewHolder.rankText.setBackgroundDrawable(null);

            }

            // The avatar is loaded with the app-wide loginOptions display options.
            ImageLoader.getInstance().displayImage(charmUserItem.mUserInfo.headImg,viewHolder.portrait,HSingApplication.loginOptions);
            viewHolder.singerName.setNickText(charmUserItem.mUserInfo.nick,charmUserItem.mUserInfo.isVip());

            // The drawable is looked up by name. For example, singerTitleLv 5 resolves
            // song_friends_5 in this package. getIdentifier returns 0 when no such drawable
            // exists, and a 0 resource clears the background.
            viewHolder.titleIcon.setBackgroundResource(

                    context.getResources().getIdentifier("song_friends_" +charmUserItem.mUserInfo.singerTitleLv,"drawable",context.getPackageName()));

            // The level drawable name is song_friends_o followed by the result of
            // PagingUtils.pageCount on singerLv.
            viewHolder.levelIcon.setBackgroundResource(
                    context.getResources().getIdentifier("song_friends_o" + PagingUtils.pageCount(charmUserItem.mUserInfo.singerLv),"drawable",context.getPackageName())
            );
            MedalViews.showRecentMedals(viewHolder.medalsLayout,charmUserItem.mUserInfo);
            viewHolder.charmValue.setText(charmUserItem.mValue + "");
            // Each bind creates a new click listener. The row's position travels in the view tag.
            viewHolder.itemLayout.setTag(position);
            viewHolder.itemLayout.setOnClickListener(new UserSpaceClickListener(this));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.charm_rank_item,parent,false);
            return new CharmViewHolder(view);
        }
    }

    /**
     * Looks up each row's subviews once per inflated row, so binding does not repeat findViewById.
     */
    public class CharmViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout medalsLayout;
        UserNickTextView singerName;
        TextView charmValue;
        TextView rankText;
        View itemLayout;
        RoundImageView portrait;
        ImageView titleIcon;
        ImageView levelIcon;

        public CharmViewHolder(View itemView)
        {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.charm_item_rlayout);
            rankText = (TextView) itemView.findViewById(R.id.charm_rank_position_tv);
            portrait = (RoundImageView) itemView.findViewById(R.id.charm_rank_portrait_iv);
            singerName = (UserNickTextView) itemView.findViewById(R.id.charm_rank_singer_tv);
            titleIcon = (ImageView) itemView.findViewById(R.id.charm_rank_title_iv);
            levelIcon = (ImageView) itemView.findViewById(R.id.charm_rank_level_iv);
            medalsLayout = (LinearLayout) itemView.findViewById(R.id.charm_rank_medals_layout);
            charmValue = (TextView) itemView.findViewById(R.id.charm_rank_charm_value);
        }

    }
}
