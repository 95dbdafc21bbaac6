/*
 * Builds a recommendation list as one RecyclerView whose rows are a banner pager, an issue grid,
 * one row per recommendation module, a clan list and a good-voice grid. getItemCount and
 * getItemViewType derive that layout only from which lists are non-empty: banner and issue rows
 * sit at the top, module rows in the middle, and clan and good-voice rows at the bottom.
 * onBindViewHolder hands each row to a bind method that attaches nested adapters and the small
 * listener classes. Those listeners read back the package-visible context, banners, modules and
 * issueModules fields. The host pauses and resumes the last bound banner through startAutoScroll
 * and stopAutoScroll.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.GoodVoiceCompetitionActivity;
import com.quavovo.hsing.activity.GoodVoiceRankActivity;
import com.quavovo.hsing.activity.RecomModuleActivity;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.ItemRecClanView;

import java.util.ArrayList;

public class HomeRecomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements GoodVoicePastRankAdapter2.OnItemClickListener,RecommendAdapter.RecommendClickListener{
    /**
     * A module row's adapter position, minus the banner and issue rows, indexes this list, and the
     * module click handlers read it by that index.
     */
    ArrayList<RecomModule> modules;
    /**
     * Shared with bannerAdapter and read by BannerClickListener2 by page index.
     */
    ArrayList<Banner> banners;
    private ArrayList<Clan> clans;
    private ArrayList<GoodVoicePastRankItem> goodVoiceItems;
    //本期推荐
    ArrayList<RecomModule> issueModules;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Replaced on every module row bind, so it refers only to the adapter of the most recently
     * bound module row.
     */
    private RecommendAdapter moduleAdapter;
    private GoodVoicePastRankAdapter2 goodVoiceAdapter;
    private GoodVoiceAdapter issueAdapter;
    Context context;
    private LayoutInflater inflater;
    /**
     * The most recently bound banner holder; startAutoScroll and stopAutoScroll act on it and do
     * nothing while it is null.
     */
    private AdsBannerHolder adsHolder;

    /**
     * The lists are stored as passed, not copied. The banner, good-voice and issue adapters are
     * built once here over those same lists, while module adapters are built per bind.
     */
    public HomeRecomAdapter(Context context, ArrayList<Banner> banners, ArrayList<RecomModule> modules,
                            ArrayList<Clan> clans, ArrayList<GoodVoicePastRankItem> goodVoiceItems,
                            ArrayList<RecomModule> issueModules) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.banners = banners;
        this.modules = modules;
        this.clans = clans;
        this.goodVoiceItems = goodVoiceItems;
        this.issueModules = issueModules;
        bannerAdapter = new BannerPagerAdapter(this.banners);
        goodVoiceAdapter = new GoodVoicePastRankAdapter2(context, this.goodVoiceItems);
        issueAdapter = new GoodVoiceAdapter(context, this.issueModules);
    }

    /**
     * Top rows are decided first: position 0 is the banner when banners exist, and the issue row
     * comes next (position 1, or position 0 with no banners). Bottom rows are then measured from
     * getItemCount: good voice is last, and clan sits just before it, or last when there is no
     * good voice. Everything else is a module row. Example: 2 banners, 1 issue module, 3 modules,
     * 4 clans and 5 good-voice items give a count of 7 and the types 1, 5, 2, 2, 2, 4, 3.
     */
    @Override
    public int getItemViewType(int position) {
        // 1 banner, 5 issue, 2 module, 4 clan, 3 good voice
        if (position == 0 && banners.size() > 0) {
            return 1;
        } else if (banners.size() > 0 && position == 1 && issueModules.size() > 0) {
            return 5;
        } else if (banners.size() <= 0 && position == 0 && issueModules.size() > 0) {
            return 5;
        }
        if (goodVoiceItems.size() > 0 && position == getItemCount() - 1) {
            return 3;
        } else if (goodVoiceItems.size() > 0 && position == getItemCount() - 2 && clans.size() > 0) {
            return 4;
        } else if(goodVoiceItems.size() <= 0 && position == getItemCount() - 1 && clans.size() > 0){
            return 4;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 1: // banner
                View adLayout = inflater.inflate(R.layout.include_home_ads, parent, false);
                AdsBannerHolder mAdsBannerHolder = new AdsBannerHolder(adLayout);
                holder = mAdsBannerHolder;
                break;
            case 2: // module
                View moduleLayout = inflater.inflate(R.layout.include_recom_module, parent, false);
                RecomModuleHolder mModuleHolder = new RecomModuleHolder(moduleLayout);
                holder = mModuleHolder;
                break;
            case 4: // clan
                View clanLayout = inflater.inflate(R.layout.include_recom_clan, parent, false);
                RecomClanHolder clanHolder = new RecomClanHolder(clanLayout);
                holder = clanHolder;
                break;
            case 3: // good voice
                View goodVoiceLayout = inflater.inflate(R.layout.include_home_goodvoice, parent, false);
                GoodVoiceHolder mGoodVoiceHolder = new GoodVoiceHolder(goodVoiceLayout);
                holder = mGoodVoiceHolder;
                break;
            case 5: // issue
                View issueLayout = inflater.inflate(R.layout.include_home_goodvoice, parent, false);
                GoodVoiceHolder mIssueHolder = new GoodVoiceHolder(issueLayout);
                holder = mIssueHolder;
                break;
        }
        return holder;
    }


    /**
     * The type is recomputed from position, and each bind method casts holder to the class that
     * onCreateViewHolder made for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                AdsBannerHolder adsBannerHolder = (AdsBannerHolder) holder;
                adsBannerHolder.viewPager.setAdapter(bannerAdapter);
                adsBannerHolder.indicator.setViewPager(adsBannerHolder.viewPager);
                adsBannerHolder.viewPager.setOnPageClickListener(new BannerClickListener2(this));
                // Scrolling is started with 5000 on every bind, and again in
                // onViewAttachedToWindow when the row comes back on screen.
                adsBannerHolder.viewPager.startAutoScroll(5000);
                // Remembered so that the host's startAutoScroll and stopAutoScroll reach this
                // pager.
                adsHolder = adsBannerHolder;
                break;
            case 2:
                AppLog.warn("NewRecomRecyclerAdapter","MODULES" + position);
                bindModuleRow(holder, position);
                break;
            case 3:
                bindGoodVoiceRow(holder);
                break;
            case 4:
                AppLog.warn("NewRecomRecyclerAdapter","CLAN" + position);
                bindClanRow(holder);
                break;
            case 5:
                bindIssueRow(holder);
                break;
        }
    }

    /**
     * Paired with onViewDetachedFromWindow, so the banner pager scrolls only while its row is
     * attached.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 1) {
            AdsBannerHolder mBannerHolder = (AdsBannerHolder) holder;
            mBannerHolder.viewPager.startAutoScroll(5000);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 1) {
            AdsBannerHolder mBannerHolder = (AdsBannerHolder) holder;
            mBannerHolder.viewPager.stopAutoScroll();
        }
    }

    /**
     * Adds one row per module plus one for each of the banner, good-voice, clan and issue lists
     * that is non-empty. Each of those four lists collapses into a single row however many items
     * it holds. Example: 0 banners, 2 issue modules, 4 modules, 0 clans and 0 good voice give 5.
     */
    @Override
    public int getItemCount() {
        int count = modules.size();
        if (goodVoiceItems.size() > 0) {
            count = count + 1;
        }
        if (banners.size() > 0) {
            count = count + 1;
        }
        if (clans.size() > 0) {
            count = count + 1;
        }
        if (issueModules.size() > 0) {
            count = count + 1;
        }
        return count;
    }

    /**
     * Turns the adapter position into a modules index by subtracting one for the banner row and
     * one for the issue row when they exist. Example: with both present, position 2 maps to
     * modules.get(0).
     */
    private void bindModuleRow(RecyclerView.ViewHolder holder, int position) {
        RecomModuleHolder recomHolder = (RecomModuleHolder) holder;
        if (banners.size() > 0) {
            position = position - 1;
        }
        if (issueModules.size() > 0) {
            position = position - 1;
        }
        RecomModule module = modules.get(position);
        recomHolder.titleText.setText(module.getModuleName());
        // The tag carries the modules index, which ModuleClickListener reads back with getTag.
        recomHolder.moreView.setTag(position);
        recomHolder.moreView.setOnClickListener(new ModuleClickListener(this));
        // The module index goes into RecommendAdapter, so song taps come back to onItemClick with
        // modulePos.
        moduleAdapter = new RecommendAdapter(context, module.getSongList(), position);
        moduleAdapter.setOnItemClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recomHolder.recyclerView.setHasFixedSize(true);
        recomHolder.recyclerView.setAdapter(moduleAdapter);
        recomHolder.recyclerView.setLayoutManager(manager);
    }

    /**
     * Rebuilds the clan views on each bind. removeAllViews runs first, so a recycled row drops the
     * previous bind's clans instead of appending more.
     */
    private void bindClanRow(RecyclerView.ViewHolder holder) {
        RecomClanHolder clanHolder = (RecomClanHolder) holder;
        int count = clans.size();
        clanHolder.titleText.setText(HSingApplication.getInstance().getResources().getString(R.string.hot_clan));
        clanHolder.moreView.setOnClickListener(new HotClanClickListener(this));
        clanHolder.clanContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            Clan clan = clans.get(i);
            ItemRecClanView clanView = new ItemRecClanView(HSingApplication.getInstance());
            // Both i + 1 and i are passed; for example, the first clan receives 1 and 0.
            clanView.bindData(i + 1, clan.getAvatar(), clan.getFamilyname(), i,
                    clan.getMember_num(), clan.getSong_num(),
                    clan.getDescription());
            clanView.setOnClickListener(new ClanClickListener(this, clan));
            clanHolder.clanContainer.addView(clanView);
        }
    }

    /**
     * Fills the shared GoodVoiceHolder layout with issue data: the title of the first issue
     * module, a three-column grid over issueAdapter, song taps sent to IssueSongListener and the
     * more button sent to IssueMoreClickListener. Both of those listeners also read
     * issueModules.get(0).
     */
    private void bindIssueRow(RecyclerView.ViewHolder holder) {
        GoodVoiceHolder mIssueHolder = (GoodVoiceHolder) holder;
        mIssueHolder.titleText.setText(issueModules.get(0).getIssue_name());
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        mIssueHolder.recyclerView.setAdapter(issueAdapter);
        mIssueHolder.recyclerView.setLayoutManager(manager);
        issueAdapter.setListener(new IssueSongListener(this));
        mIssueHolder.moreButton.setOnClickListener(new IssueMoreClickListener(this));
    }

    /**
     * The title comes from a string resource. The grid has three columns over the shared
     * goodVoiceAdapter, whose item taps come back to onItemClick(int) on this adapter.
     */
    private void bindGoodVoiceRow(RecyclerView.ViewHolder holder) {
        GoodVoiceHolder goodVoiceHolder = (GoodVoiceHolder) holder;
        goodVoiceHolder.titleText.setText(context.getResources().getString(R.string.good_voice_title));
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        goodVoiceHolder.recyclerView.setAdapter(goodVoiceAdapter);
        goodVoiceHolder.recyclerView.setLayoutManager(manager);
        goodVoiceAdapter.setOnItemClickListener(this);
        goodVoiceHolder.moreButton.setOnClickListener(new GoodVoiceMoreClickListener(this));
    }

    /**
     * Handles a song tap inside a module row. It collects the SongId of every song in module
     * modulePos, in order, and opens FriendsSongActivity with that id list and the tapped
     * position. A null song list gives an empty id list.
     */
    @Override
    public void onItemClick(View view, int position, int modulePos) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<SongFriendsCircleItem> mSongList = modules.get(modulePos).getSongList();
        if (mSongList != null) {
            for (int i = 0; i < mSongList.size(); i++) {
                ids.add(mSongList.get(i).mSong.SongId);
            }
        }
        Intent mIntent = new Intent(context, FriendsSongActivity.class);
        mIntent.putExtra("extra_ids", ids);
        mIntent.putExtra("extra_position", position);
        context.startActivity(mIntent);
    }

    /**
     * Here position is a modules index, not an adapter position; like ModuleClickListener, it
     * opens RecomModuleActivity with that module's name and id.
     */
    @Override
    public void onMoreClick(View view, int position) {
        Intent intent = new Intent(context, RecomModuleActivity.class);
        intent.putExtra("recom_module_name",
                modules.get(position).getModuleName());
        intent.putExtra("recom_module_id", modules.get(position).getModuleId());
        context.startActivity(intent);
    }

    /**
     * Handles a tap in the good-voice grid. An item whose mStatus is 5 opens GoodVoiceRankActivity
     * with its game id, mType, mSubType and extra_from_old set to true; any other status opens
     * GoodVoiceCompetitionActivity with no extras.
     */
    @Override
    public void onItemClick(int position) {
        GoodVoicePastRankItem item = goodVoiceItems.get(position);
        Intent intent = null;
        if (item.mStatus == 5) {
            intent = new Intent(context, GoodVoiceRankActivity.class);
            intent.putExtra("extra_game_id", item.mGameId);
            intent.putExtra("extra_from_old", true);
            intent.putExtra("extra_title", item.mType);
            intent.putExtra("extra_sub_title", item.mSubType);
            context.startActivity(intent);
        } else {
            intent = new Intent(context, GoodVoiceCompetitionActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Calls the pager's no-argument startAutoScroll, unlike the bind and attach paths, which pass
     * 5000.
     */
    public void startAutoScroll() {
        if(adsHolder != null){
            adsHolder.viewPager.startAutoScroll();
        }
    }

    public void stopAutoScroll(){
        if(adsHolder != null){
            adsHolder.viewPager.stopAutoScroll();
        }
    }

    public static class RecomClanHolder extends RecyclerView.ViewHolder{
        TextView titleText,moreView;
        LinearLayout clanContainer;
        public RecomClanHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.recom_clan_name);
            moreView = (TextView) itemView.findViewById(R.id.recom_clan_more_tv);
            clanContainer = (LinearLayout) itemView.findViewById(R.id.recom_clan_ll);
        }
    }

    public static class RecomModuleHolder extends RecyclerView.ViewHolder{
        private TextView titleText, moreView;
        private RecyclerView recyclerView;

        public RecomModuleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.recom_module_name);
            moreView = (TextView) itemView.findViewById(R.id.recom_module_more_tv);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recom_module_recycler);
        }
    }


    public static class GoodVoiceHolder extends RecyclerView.ViewHolder{
        private TextView moreButton,titleText;
        private RecyclerView recyclerView;
        public GoodVoiceHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.recom_goodvoice_name);
            moreButton = (TextView) itemView.findViewById(R.id.recom_goodvoice_tv);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recom_goodvoice_grid);
        }
    }


    public static class AdsBannerHolder extends RecyclerView.ViewHolder{
        private FrameLayout bannerLayout;
        private AutoScrollViewPager viewPager;
        private CirclePageIndicator indicator;
        public AdsBannerHolder(View itemView) {
            super(itemView);
            bannerLayout = (FrameLayout) itemView.findViewById(R.id.new_ads_banner_layout);
            viewPager = (AutoScrollViewPager) itemView.findViewById(R.id.ads_viewpager);
            //        调整高宽比
            WindowManager wm = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Integer division by 3 keeps the pager's height at one third of the screen width; for
            // example, 1080 pixels wide gives 360 pixels high.
            int screenHeight = screenWidth / 3;

            ViewGroup.LayoutParams bannerParams = viewPager.getLayoutParams();
            bannerParams.height = screenHeight;
            viewPager.setLayoutParams(bannerParams);
//        viewpager指示器
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.ads_viewpagerindicator);
        }
    }
}
