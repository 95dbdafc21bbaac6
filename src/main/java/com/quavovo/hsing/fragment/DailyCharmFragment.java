/*
 * Shows a charm ranking as a vertical list of users. On activity creation it builds the loader,
 * the item list and the adapter, finds the views, then asks the loader for the cached "monthly"
 * ranking of page 1. The loader answers through two listener callbacks, and the cached answer in
 * turn starts a network request when a connection exists. The fragment's list and the adapter's
 * items are the same ArrayList, so each callback refills it in place and notifies the adapter.
 * Tapping a row opens that user's space.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.utils.CharmRankingLoader;
import com.quavovo.hsing.utils.CharmRankingLoader.MonthlyRankingListener;
import com.quavovo.hsing.utils.MedalViews;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class DailyCharmFragment extends Fragment implements OnClickListener, MonthlyRankingListener {
    /**
     * Same list object the adapter reads as items; it is only cleared and refilled, never
     * reassigned after setupData, so the adapter always sees current data.
     */
    private ArrayList<CharmUserItem> charmUsers;
    private CharmRankAdapter adapter;
    private RecyclerView recyclerView;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;
    private CharmRankingLoader dataLoader;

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
        // The loader must exist before setupData registers the listener, and the adapter before
        // setupViews attaches it; loadData runs last because it shows loadingView, which
        // setupViews looks up.
        this.dataLoader = new CharmRankingLoader();
        setupData();
        setupViews();
        loadData();
    }

    private void setupData() {
        this.dataLoader.setMonthlyListener(this);
        this.charmUsers = new ArrayList();
        this.adapter = new CharmRankAdapter(getActivity(), this.charmUsers);
    }

    private void setupViews() {
        this.loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);
        this.noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        this.noDataView.setOnClickListener(this);
        this.recyclerView = (RecyclerView) getView().findViewById(R.id.daily_charm_rv);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        linearLayoutManager.setOrientation(1);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void loadData() {
        if (this.loadingView != null) {
            this.loadingView.show();
        }
        // Only the cached ranking is asked for here; the fresh request follows from
        // onCachedRankingLoaded, so a retry from the no-data view repeats the same
        // cache-then-network sequence.
        this.dataLoader.notifyCachedRanking("monthly", 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the setMonthlyListener call in setupData.
        this.dataLoader.clearMonthlyListener();
    }

    @Override
    public void onRankingReceived(boolean success, ArrayList<CharmUserItem> listItems, Object obj) {
        this.loadingView.hide();
        if (success) {
            this.charmUsers.clear();
            this.charmUsers.addAll(listItems);
            this.adapter.notifyDataSetChanged();
            if (this.charmUsers.size() == 0) {
                this.noDataView.setNoDataText((int) R.string.list_empty);
                this.noDataView.showNoData();
            }
        }
    }

    // Shows the cached ranking first, then requests fresh data when the network is available
    @Override
    public void onCachedRankingLoaded(boolean success, ArrayList<CharmUserItem> cachedItems, Object obj) {
        // A failed cache read leaves the spinner up while online, until onRankingReceived hides
        // it.
        if (success) {
            this.charmUsers.clear();
            this.charmUsers.addAll(cachedItems);
            this.adapter.notifyDataSetChanged();
            this.loadingView.hide();
        }
        // The network check runs whether or not the cache read succeeded; offline, a toast is
        // shown, and the failed-load view replaces the spinner only when there was also no cached
        // data.
        if (NetworkUtils.isNetworkConnected()) {
            this.dataLoader.requestRanking("monthly", 1);
        } else {
            ToastUtils.show(HSingApplication.getInstance(), (int) R.string.net_is_invalid_tip);
            if (!success) {
                this.noDataView.showLoadFailed();
                this.loadingView.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click from the view with id no_data_root_layout hides the no-data view and reruns
        // loadData; other ids are ignored.
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                this.noDataView.hide();
                loadData();
                return;
            default:
                return;
        }
    }

    /**
     * Holds one ranking row's subviews, looked up once when the row is inflated so binding does
     * not repeat findViewById.
     */
    public class CharmViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView positionText;
        RoundImageView portraitImage;
        UserNickTextView singerNickText;
        ImageView titleImage;
        ImageView levelImage;
        LinearLayout medalsLayout;
        TextView charmValueText;

        public CharmViewHolder(View view) {
            super(view);
            this.itemLayout = view.findViewById(R.id.charm_item_rlayout);
            this.positionText = (TextView) view.findViewById(R.id.charm_rank_position_tv);
            this.portraitImage = (RoundImageView) view.findViewById(R.id.charm_rank_portrait_iv);
            this.singerNickText = (UserNickTextView) view.findViewById(R.id.charm_rank_singer_tv);
            this.titleImage = (ImageView) view.findViewById(R.id.charm_rank_title_iv);
            this.levelImage = (ImageView) view.findViewById(R.id.charm_rank_level_iv);
            this.medalsLayout = (LinearLayout) view.findViewById(R.id.charm_rank_medals_layout);
            this.charmValueText = (TextView) view.findViewById(R.id.charm_rank_charm_value);
        }
    }

    public class CharmRankAdapter extends RecyclerView.Adapter {
        /**
         * Enclosing fragment, read by CharmItemClickListener to get the activity and start the
         * user space screen.
         */
        final DailyCharmFragment fragment = DailyCharmFragment.this;
        public Context context;
        public ArrayList<CharmUserItem> items;
        /**
         * Backgrounds for ranks 1 to 3, indexed by adapter positions 0 to 2.
         */
        private int[] rankBackgrounds;

        public CharmRankAdapter(Context context, ArrayList<CharmUserItem> arrayList) {
            this.rankBackgrounds = new int[]{R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3};
            this.context = context;
            this.items = arrayList;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int i) {
            // Only the default view type is used, so every row comes from charm_rank_item in
            // onCreateViewHolder.
            return super.getItemViewType(i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder uVar, int position) {
            CharmUserItem charmUserItem = (CharmUserItem) this.items.get(position);
            CharmViewHolder charmHolder = (CharmViewHolder) uVar;
            // The top three positions show a medal background instead of a number
            if (position < 3) {
                // Text is cleared because a recycled holder may still show a number from a lower
                // row.
                charmHolder.positionText.setText("");
                charmHolder.positionText.setBackgroundResource(this.rankBackgrounds[position]);
            } else {
                // Positions from 3 up show the one-based rank, e.g. position 4 shows "5", and drop
                // any medal background left by recycling.
                charmHolder.positionText.setText(String.valueOf(position + 1));
                charmHolder.positionText.setBackgroundDrawable(null);
            }
            ImageLoader.getInstance().displayImage(charmUserItem.mUserInfo.headImg, charmHolder.portraitImage, HSingApplication.loginOptions);
            charmHolder.singerNickText.setNickText(charmUserItem.mUserInfo.nick, charmUserItem.mUserInfo.isVip());
            // Title and level icons are looked up by name at run time, "song_friends_" plus
            // singerTitleLv and "song_friends_o" plus the pageCount result; getIdentifier returns
            // 0 when no drawable has that name.
            charmHolder.titleImage.setBackgroundResource(this.context.getResources().getIdentifier("song_friends_" + charmUserItem.mUserInfo.singerTitleLv, "drawable", this.context.getPackageName()));
            charmHolder.levelImage.setBackgroundResource(this.context.getResources().getIdentifier("song_friends_o" + PagingUtils.pageCount(charmUserItem.mUserInfo.singerLv), "drawable", this.context.getPackageName()));
            MedalViews.showRecentMedals(charmHolder.medalsLayout, charmUserItem.mUserInfo);
            charmHolder.charmValueText.setText(charmUserItem.mValue + "");
            // The position tag is what CharmItemClickListener reads back to pick the item; it is
            // rewritten on each bind because holders move between positions.
            charmHolder.itemLayout.setTag(Integer.valueOf(position));
            // A fresh listener per bind holds only the adapter, so the tag alone decides which
            // user opens.
            charmHolder.itemLayout.setOnClickListener(new CharmItemClickListener(this));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.charm_rank_item, parent, false);
            return new CharmViewHolder(itemView);
        }
    }
}
