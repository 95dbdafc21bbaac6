/*
 * Shows a RecyclerView feed of song works in one of three modes: friends (1), collection (2) or
 * mine (3). In friends and mine modes, position 0 is a header — a launch-chorus card or the
 * current user's header — and song rows are shifted down by one; collection mode has no header.
 * bindItem and bindDescription fill song rows, giving every clickable view its data index as a tag
 * and this adapter as its click listener, which passes the view id and tag to the
 * OnIntPairListener. Expanded descriptions are recorded in expandedPositions, written by
 * DescToggleListener and read by LineCountChecker.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.DeviceInfo;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.LinkSpan;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SongFriendsAdapter2 extends LoadMoreAdapter implements View.OnClickListener{
    
    /**
     * Callers pass the raw ints 1 to 3, because the constants below are private.
     */
    private int mode = MODE_FRIENDS;
    private boolean deletable = true;
    private ArrayList<SongFriendsCircleItem> items;
    
    /* <描述文字缩起展开逻辑> */
    List<String> expandedPositions;
    
    private int chorusCount;
    private int worksAmount;
    
    private OnIntPairListener listener;
    private ForegroundColorSpan descSpan = new ForegroundColorSpan(0xFF333333);
    /**
     * The application instance, used for inflating layouts and reading strings. It is
     * package-visible so DescToggleListener and LineCountChecker can read strings through it.
     */
    Context context = HSingApplication.getInstance();

    @Override
    public Object getItem(int position) {
        // Takes a data index, with no header offset.
        return getSong(position);
    }

    private static final int MODE_FRIENDS = 1;
    private static final int MODE_COLLECTION = 2;
    private static final int MODE_MINE = 3;

    public SongFriendsAdapter2(ArrayList<SongFriendsCircleItem> items, int mode, boolean deletable) {
        this.items = items;
        this.mode = mode;
        this.deletable = deletable;
        // The base adapter receives the same list object this class reads from.
        setItems(this.items);
        
        /* <描述文字缩起展开逻辑> */
        expandedPositions = new ArrayList<String>();
    }

    public void setOnIntPairListener(OnIntPairListener listener) {
        this.listener = listener;
    }
    
    @Override
    public int getItemCount() {
        // With no data, the count is getFooterCount(), which is 1 in friends and mine modes, so
        // position 0 still shows the header; in collection mode the list is empty.
        return getDataCount() == 0 ? getFooterCount() : super.getItemCount();
    }

    @Override
    public int getFooterCount() {
        // One slot in friends and mine modes and none in collection mode, matching the header row
        // that getItemType places at position 0.
        return mode == MODE_FRIENDS || mode == MODE_MINE ? 1 : 0;
    }

    @Override
    protected int getItemType(int position) {
        int type;
        if (mode == MODE_FRIENDS || mode == MODE_MINE) {
            // Type 1 is the header at position 0; type 2 is a song row.
            type = position == 0 ? 1: 2;
        }
        else type = 2;
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // viewType comes from getItemType; any value other than 1 or 2 returns a null holder.
        switch (viewType) {
            case 1:
                if (mode == MODE_FRIENDS) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_launch_chorus, parent, false);
                    holder = new LaunchViewHolder(view);
                    break;
                }
                if (mode == MODE_MINE) {
                    view = LayoutInflater.from(context).inflate(R.layout.song_friends_item_head, parent, false);
                    holder = new HeaderViewHolder(view);
                    break;
                }
                // other modes fall through to the song item layout
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.song_friends_item, parent, false);
                holder = new SongViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemType(position)) {
            case 1:
                if (mode == MODE_FRIENDS) {
                    LaunchViewHolder launchHolder = (LaunchViewHolder) holder;
                    launchHolder.layout.setOnClickListener(this);
                    // Tag 0 gives onClick an Integer to report when the launch card is tapped.
                    launchHolder.layout.setTag(0);
                    launchHolder.countText.setText(String.valueOf(chorusCount));
                    launchHolder.worksText.setText(String.format(context.getString(R.string.works_amount), "" + worksAmount));
                }
                else if (mode == MODE_MINE) {
                    HeaderViewHolder headHolder = (HeaderViewHolder) holder;
                    bindHeader(headHolder);
                }
                break;
            default:
                // Removes the header offset: in friends mode position 3 binds items.get(2), while
                // in collection mode position 3 binds items.get(3).
                int pos = mode == MODE_FRIENDS || mode == MODE_MINE ? position - 1 : position;
                SongViewHolder songHolder = (SongViewHolder) holder;
                bindItem(songHolder, pos);
                break;
        }
    }

    //获取歌曲数据
    public SongFriendsCircleItem getSong(int position) {
        // No bounds check, so an out-of-range index throws ArrayList's IndexOutOfBoundsException.
        return items.get(position);
    }

    /**
     * Refreshes only row 0, which is the launch card in friends mode.
     */
    public void setCounts(int chorusCount, int worksAmount) {
        this.chorusCount = chorusCount;
        this.worksAmount = worksAmount;
        //更新副歌作品配置和作品数量的显示
        notifyItemChanged(0);
    }

    private void bindHeader(HeaderViewHolder holder) {

        // The current user is read on every bind, so the header reflects any change to it when
        // rebound.
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();

        holder.nameText.setText(user.nick);
        // Looks up a drawable by a name built from the title level; for example, level 2 looks up
        // song_friends_2. When no such drawable exists, getIdentifier returns 0, and
        // setBackgroundResource(0) clears the background.
        holder.titleIcon.setBackgroundResource(context.getResources().getIdentifier("song_friends_" + user.singerTitleLv, "drawable", context.getPackageName()));
        // Same name lookup for the level icon, using the song_friends_o prefix and
        // PagingUtils.pageCount of singerLv.
        holder.levelIcon.setBackgroundResource(context.getResources().getIdentifier("song_friends_o"+ PagingUtils.pageCount(user.singerLv), "drawable", context.getPackageName()));
        ImageLoader.getInstance().displayImage(user.headImg, holder.avatar, HSingApplication.loginOptions);//加载头像
    }

	/**
	 * position is a data index. It is stored as the tag on the row, delete and join views (and,
	 * on deletable rows, the info layout that opens the work's more menu), so their clicks report
	 * that index.
	 */
	private void bindItem(SongViewHolder holder, final int position) {
        // position indexes `items` directly, so the caller has already removed the header offset.
        SongFriendsCircleItem item = items.get(position);
        holder.layout.setOnClickListener(this);//为范围内的view设置监听器
        holder.layout.setTag(position);//为item设置标签(用以获取歌曲)
        //设置标签及参与数据
        switch (item.mType) {
            case 0:
                holder.joinChorusText.setVisibility(View.GONE);
                holder.chorusCountText.setVisibility(View.GONE);
                holder.tipIcon.setVisibility(View.GONE);
                break;
            case 1:
                holder.joinChorusText.setVisibility(View.GONE);
                holder.chorusCountText.setVisibility(View.GONE);
                holder.tipIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.joinChorusText.setVisibility(View.VISIBLE);
                holder.chorusCountText.setVisibility(View.VISIBLE);
                holder.tipIcon.setVisibility(View.GONE);
                break;
        }
        // The delete view gets its listener and tag even when it ends up hidden.
        holder.deleteText.setOnClickListener(this);
        holder.deleteText.setTag(position);
        //设置显示取消收藏
        if (deletable) {
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.infoLayout.setOnClickListener(this);
            holder.infoLayout.setTag(position);
        }
        else if (mode == MODE_COLLECTION) {
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.deleteText.setText(context.getString(R.string.cancel_collect));
        }
        else {
            holder.deleteText.setVisibility(View.GONE);
        }
        //昵称及歌手等级
        holder.nameView.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
        // Same drawable name lookups as in bindHeader, here using the row author's levels.
        holder.levelIcon.setBackgroundResource(context.getResources().getIdentifier("song_friends_o" + PagingUtils.pageCount(item.mUserInfo.singerLv), "drawable", context.getPackageName()));
        holder.titleIcon.setBackgroundResource(context.getResources().getIdentifier("song_friends_" + item.mUserInfo.singerTitleLv, "drawable", context.getPackageName()));
        //歌名
        holder.songNameText.setText(item.mSong.getSongName());
        //收听与评论量
        holder.listenCountText.setText(TextFormatUtils.formatCount(item.mListenCount));
        // Gift count is filled from the item's coin count.
        holder.giftCountText.setText(TextFormatUtils.formatCount(item.mCoinsCount));
        holder.commentCountText.setText(TextFormatUtils.formatCount(item.mCommentCount));
        holder.praiseCountText.setText(TextFormatUtils.formatCount(item.mPraiseCount));
        //跟唱人数
        holder.chorusCountText.setText(String.format(context.getString(R.string.chorus_count_s), TextFormatUtils.formatCount(item.mChorusCount)));
        //隐私标签
        if (item.isPrivacy()) {
            holder.privacyIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.privacyIcon.setVisibility(View.GONE);
        }
        
        //时间标签
        holder.timeText.setText(DateFormatUtils.formatRecentTime(context, item.mCreateAt));
        //描述内容
        if(mode != MODE_COLLECTION)
        {
            bindDescription(holder, item);
        }else if(mode == MODE_COLLECTION)
        {
            holder.descText.setVisibility(View.GONE);
            holder.privacyIcon.setVisibility(View.GONE);
        }
        
        /* <描述文字缩起展开逻辑> */
        holder.descText.post(new LineCountChecker(this, holder, position));
        // The LineCountChecker posted just above and this toggle listener both capture this holder
        // and data position. Binding again replaces the listener, so a recycled row always toggles
        // its current position.
        holder.showAllText.setOnClickListener(new DescToggleListener(this, holder, position));
        
        //状态标记
        if (HSingApplication.getInstance().getUid() == item.mUid) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.joinChorusText.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.joinChorusText.setLayoutParams(layoutParams);
            holder.joinChorusText.setText(HSingApplication.getInstance().getResources().getString(R.string.chorus_of_people));
        }
        else {
            holder.joinChorusText.setText(HSingApplication.getInstance().getResources().getString(R.string.i_want_chorus));
        }
        // The join view reports the data index through onClick like the other clickable views.
        holder.joinChorusText.setTag(position);
        holder.joinChorusText.setFocusable(false);
        holder.joinChorusText.setOnClickListener(this);

        //头像
        holder.headImage.setAvatarUrl(item.mUserInfo.headImg);
        //vtag
        holder.headImage.setVipTag(item.mUserInfo.isVip(), item.mUserInfo.mVipLevel);
        
        //录音设备数据
        DeviceInfo deviceInfo = item.mDeviceInfo;
        // Brand and headset labels stay hidden unless the item has device info with a non-null
        // brand. The brand is upper-cased with the default locale, and the headset label depends
        // on mHeadSet.
        int deviceSettingVisibility = View.GONE;
        if (deviceInfo != null) {
            String brand = deviceInfo.mBrand;
            boolean isUseHeadset = deviceInfo.mHeadSet;
            
            if(null != brand) {
                deviceSettingVisibility = View.VISIBLE;
                holder.brandText.setText(brand.toUpperCase(Locale.getDefault()));
                holder.headsetText.setText(isUseHeadset ? context.getString(R.string.device_headset_used) : context.getString(R.string.device_headset_not_used));
            }
        }

        holder.brandText.setVisibility(deviceSettingVisibility);
        holder.headsetText.setVisibility(deviceSettingVisibility);

    }

    /**
     * Builds the description as a spannable: an optional tag link at the start, followed by the
     * trimmed description coloured with descSpan. The colour span starts after the tag; for
     * example, with tag "Pop" (3 characters) and description "hi", it covers characters 3 to 5.
     */
    private void bindDescription(SongViewHolder iHolder, SongFriendsCircleItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        
        String tagName = "";
        boolean hasTag = false;
        
        // The tag is added only when both its name and its URL are non-empty.
        if (!TextUtils.isEmpty(item.mSong.tagName) && !TextUtils.isEmpty(item.mSong.tagUrl)) {//设置带链接标签
            hasTag = true;
            tagName = item.mSong.tagName;
            builder.append(tagName);
            builder.setSpan(new LinkSpan(item.mSong.tagUrl, context), 0, item.mSong.tagName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        if (!TextUtils.isEmpty(item.mDesc)) {
            iHolder.descText.setVisibility(View.VISIBLE);
            
            // The first pattern matches a carriage return followed by three or more newlines (the
            // quantifier applies only to \n). The second matches three or more newlines. Each
            // match becomes a double line break; for example, "a\n\n\n\nb" becomes "a\n\nb".
            String desc = item.mDesc.replaceAll("\r\n{3,}","\r\n\r\n").replaceAll("\n{3,}", "\n\n");
            desc = desc.trim();
            builder.append(desc);
            
            // With no tag, tagName is empty and the span starts at 0.
            builder.setSpan(descSpan, tagName.length(), tagName.length() + desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            iHolder.descText.setText(builder);
        } else if (hasTag) {
            iHolder.descText.setText(builder);
        } else {
            // With neither a description nor a tag, shows the public_solo_hint string followed by
            // the song name in 《》.
            iHolder.descText.setText(context.getString(R.string.public_solo_hint) + "《" + item.mSong.getSongName() + "》");
        }
        // Lets clickable spans in the text, such as the tag's link, receive taps.
        iHolder.descText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Every view given this listener has an Integer tag set during binding: 0 for the
            // launch card, or a data index.
            listener.onIntPair(v.getId(), (Integer)v.getTag());
        }
    }

    /**
     * Child views are looked up once, when the holder is created, and reused for every bind.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        ImageView tipIcon;
        TextView chorusCountText;
        TextView joinChorusText;
        GiftSenderView headImage;
        UserNickTextView nameView;
        ImageView levelIcon;
        ImageView titleIcon;
        TextView songNameText;
        TextView listenCountText;
        TextView giftCountText;
        TextView commentCountText;
        TextView praiseCountText;
        TextView descText;
        ImageView privacyIcon;
        TextView timeText;
        RelativeLayout layout;
        RelativeLayout infoLayout;
        TextView brandText;
        TextView headsetText;
        TextView deleteText;
        
        /* <描述文字缩起展开逻辑> */
        TextView showAllText;

        public SongViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.song_friends_layout);
            tipIcon = (ImageView) itemView.findViewById(R.id.song_friends_item_tip);
            chorusCountText = (TextView) itemView.findViewById(R.id.song_friends_item_chorus_count);
            joinChorusText = (TextView) itemView.findViewById(R.id.song_friends_item_join_chorus);
            headImage = (GiftSenderView) itemView.findViewById(R.id.song_friends_item_head);
            nameView = (UserNickTextView) itemView.findViewById(R.id.song_friends_item_name_layout_name);
            levelIcon = (ImageView) itemView.findViewById(R.id.song_friends_item_name_layout_level);
            titleIcon = (ImageView) itemView.findViewById(R.id.song_friends_item_name_layout_title);
            songNameText = (TextView) itemView.findViewById(R.id.song_friends_item_song_name);
            listenCountText = (TextView) itemView.findViewById(R.id.song_friends_item_heard);
            giftCountText = (TextView) itemView.findViewById(R.id.song_friends_item_gift);
            commentCountText = (TextView) itemView.findViewById(R.id.song_friends_item_comment);
            praiseCountText = (TextView) itemView.findViewById(R.id.song_friends_item_good);
            descText= (TextView) itemView.findViewById(R.id.song_friends_item_desc);
            privacyIcon = (ImageView) itemView.findViewById(R.id.song_friends_item_onlySelfCanSee);
            timeText = (TextView) itemView.findViewById(R.id.song_friends_item_time);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.song_friends_item_info_layout);
            brandText = (TextView) itemView.findViewById(R.id.song_friends_singer_device_brand);
            headsetText = (TextView) itemView.findViewById(R.id.song_friends_device_headset);
            deleteText = (TextView) itemView.findViewById(R.id.song_friends_delete);
            
            /* <描述文字缩起展开逻辑> */
            showAllText = (TextView) itemView.findViewById(R.id.song_show_all_desc);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView background;
        RoundImageView avatar;
        TextView nameText;
        ImageView titleIcon;
        ImageView levelIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The background bitmap is decoded each time a header holder is created and set as the
            // background of the bg view.
            Bitmap bg = BitmapUtils.decodeResourceStream(context.getResources(), R.drawable.song_friends_bg, null);
            background = (ImageView) itemView.findViewById(R.id.song_friends_bg);
            avatar = (RoundImageView) itemView.findViewById(R.id.song_friends_head).findViewById(R.id.portrait_iv);
            nameText = (TextView) itemView.findViewById(R.id.song_friends_name);
            titleIcon = (ImageView) itemView.findViewById(R.id.song_friends_title);
            levelIcon = (ImageView) itemView.findViewById(R.id.song_friends_level);
            
            background.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bg));
        }
    }

    class LaunchViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView countText;
        TextView worksText;

        public LaunchViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.launch_chorus_layout);
            // Holds the launch card's clickable layout and its two counters, filled from
            // chorusCount and worksAmount.
            countText = (TextView) itemView.findViewById(R.id.launch_chorus_count);
            worksText = (TextView) itemView.findViewById(R.id.works_amount_tv);
        }
    }
}
