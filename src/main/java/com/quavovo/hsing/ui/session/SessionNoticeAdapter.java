/*
 * Binds notice messages to RecyclerView rows. Each row shows the sender's avatar and nick, a time,
 * and a gray notice sentence that can hold an orange tappable song title; one subtype also gets a
 * follow button drawn from the current friend state. The adapter is itself the click and
 * long-click listener: it reads the row position from each view's Integer tag and forwards the
 * view id and position. Sender info is bound at once when available, or later through a guarded
 * callback.
 */
package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class SessionNoticeAdapter extends LoadMoreAdapter implements View.OnClickListener, View.OnLongClickListener{
    private Context context;
    private ArrayList<MessageItem> messages;
    /**
     * Shared gray span for the opening part of each notice sentence. The gift suffix needs its own
     * span object, because a Spannable keeps one range per span object and setting the same span
     * again would move it.
     */
    private ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(0xff999999);
    private OnIntPairListener clickListener;
    private NoticeItemLongClickListener longClickListener;

    /**
     * Receives the long-pressed view's id and the row position read from its tag.
     */
    public interface NoticeItemLongClickListener{
        void onItemLongClick(int viewId, int position);
    }

    public SessionNoticeAdapter(Context context, ArrayList<MessageItem> messages, OnIntPairListener clickListener, NoticeItemLongClickListener longClickListener) {
        this.context = context;
        this.messages = messages;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        setItems(messages);
    }

    public void setLongClickListener(NoticeItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.session_notice_item2, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override

    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder viewHolder = (NoticeViewHolder)holder;
        final MessageItem item = messages.get(position);
        viewHolder.boundItem = item;
        // Every view registered with this adapter must carry its position as an Integer tag.
        // onClick and onLongClick unbox getTag() directly.
        viewHolder.noticeLayout.setOnClickListener(this);
        viewHolder.noticeLayout.setTag(position);
        viewHolder.noticeLayout.setOnLongClickListener(this);
        // A new touch listener is created on each bind. It returns true over a song link, so
        // workView's click listener does not fire there. It returns false on plain text, so the
        // tap reaches onClick.
        viewHolder.workView.setOnTouchListener(new NoticeTouchListener(this));
        viewHolder.timeView.setText(DateFormatUtils.formatChatTime(context, item.mTime));
        // A non-null result is bound at once. Otherwise NoticeUserInfoCallback binds the row when
        // the info arrives.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(item.mUid, new NoticeUserInfoCallback(viewHolder, item), null);
        if (userInfo != null) {
            bindUserInfo(viewHolder, item, userInfo);
        }
        viewHolder.workView.setOnClickListener(this);
        viewHolder.workView.setTag(position);
        // Only subtype 1032 shows the action button. Other rows make it INVISIBLE, which keeps its
        // space in the layout.
        if (item.mSubType == 1032) {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
            // Already focused: gray outline, no icon and centered text. The label is each_focus
            // when isFriend also holds, and already_focus otherwise.
            if (FriendManager.getInstance().isFocused(item.mUid)) {
                viewHolder.actionButton.setBackgroundResource(R.drawable.shape_gray_stroke_4dp);
                viewHolder.actionButton.setCompoundDrawables(null, null, null, null);
                viewHolder.actionButton.setGravity(Gravity.CENTER);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.gray));
                if (FriendManager.getInstance().isFriend(item.mUid)){
                    viewHolder.actionButton.setText(R.string.each_focus);
                }else{
                    viewHolder.actionButton.setText(R.string.already_focus);
                }
            } else {
                // Not focused: orange button with a square add icon on the left, 11.67dp per side
                // and 4dp from the text. setCompoundDrawables needs the bounds set first, which
                // the Rect from 0,0 provides.
                viewHolder.actionButton.setBackgroundResource(R.drawable.selector_orange_click_btn);
                viewHolder.actionButton.setGravity(Gravity.CENTER_VERTICAL);
                Drawable drawable= HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
                int left=DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),11.67f);
                int top=DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),11.67f);
                int bottom=top;
                drawable.setBounds(new Rect(0,0,left,bottom));
                viewHolder.actionButton.setCompoundDrawables(drawable, null, null, null);
                viewHolder.actionButton.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 4f));
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.pure_white));
                viewHolder.actionButton.setText(R.string.focus);
            }
            // The tag and click listener are set only for the visible button. onClick then reports
            // the button's id with this position.
            viewHolder.actionButton.setTag(position);
            viewHolder.actionButton.setOnClickListener(this);
        } else {
            viewHolder.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    /**
     * Builds the notice sentence by message type and sets the avatar and nick. info is
     * dereferenced without a check, so callers must pass a non-null value. For type 102 with song
     * 'Rain' and gift 'Rose', the text is the in_your_song string, then '《Rain》' as an orange
     * link, then ', Rose' in gray.
     */
    private void bindUserInfo(NoticeViewHolder holder, MessageItem item, UserInfo info) {
        ImageLoader.getInstance().displayImage(info.headImg, holder.portrait, HSingApplication.loginOptions);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (item.mType == 102) {
            ssb.append(HSingApplication.getInstance().getString(R.string.in_your_song));
        } else if (item.mType == 96) {
            // Type 96 puts the me string before the body. Any other type except 102 shows the body
            // alone.
            ssb.append(HSingApplication.getInstance().getString(R.string.me)+item.mBody);
        } else {
            ssb.append(item.mBody);
        }
        ssb.setSpan(grayColorSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The title link is added only when mSong is non-null, and it opens the song by mSongId.
        if (item.mSong != null) {
            int start = ssb.length();
            ssb.append("《" + item.mSong + "》");
            ssb.setSpan(new SongLinkSpan(context, item.mSongId), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (item.mType == 102) {
            int start = ssb.length();
            ssb.append(", "+item.mGift);
            ssb.setSpan(new ForegroundColorSpan(0xff999999), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.nameView.setNickText(info.nick, info.isVip());
        holder.workView.setText(ssb);
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout noticeLayout;
        RoundImageView portrait;
        TextView timeView;
        TextView workView;
        UserNickTextView nameView;
        DrawableCenterTextView actionButton;
        MessageItem boundItem;

        public NoticeViewHolder(View view) {
            super(view);
            noticeLayout = (RelativeLayout)view.findViewById(R.id.notice_rlayout);
            portrait = (RoundImageView) view.findViewById(R.id.msg_list_item_portrait);
            nameView = (UserNickTextView) view.findViewById(R.id.msg_list_item_name);
            actionButton = (DrawableCenterTextView) view.findViewById(R.id.msg_list_item_action);
            timeView = (TextView) view.findViewById(R.id.msg_list_item_time);
            workView = (TextView) view.findViewById(R.id.msg_list_item_work);
        }
    }

    /**
     * Clickable song title. A tap starts FriendsSongActivity with the id under extra_song_id, and
     * the title is drawn orange with no underline. Taps reach it through NoticeTouchListener.
     */
    public class SongLinkSpan extends ClickableSpan {
        public int songId;
        public Context context;

        public SongLinkSpan(Context context, int songId) {
            super();
            this.context = context;
            this.songId = songId;
        }

        public void startSongActivity(int songId) {
            Intent intent = new Intent(context, FriendsSongActivity.class);
            intent.putExtra("extra_song_id", songId);
            context.startActivity(intent);
        }

        @Override
        public void onClick(View widget) {
            startSongActivity(songId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.orange));
        }
    }

    private final class NoticeUserInfoCallback implements UserInfoManager.UserInfoCallback {
        private NoticeViewHolder holder;
        private MessageItem item;

        public NoticeUserInfoCallback(NoticeViewHolder holder, MessageItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onUserInfo(boolean aSuccess, UserInfo aInfo, Object obj) {
            // Binds only on success, and only while the holder still shows the same message.
            if (aSuccess && holder.boundItem == item) {
                bindUserInfo(holder, item, aInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The view id tells the listener which part was tapped: the row layout, the notice
            // text or the action button. The position comes from the tag set in bind.
            clickListener.onIntPair(view.getId(), (int)view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null){
            longClickListener.onItemLongClick(view.getId(), (int)view.getTag());
        }
        // Returns false, so the long press is not marked consumed and Android can still deliver
        // the click when the finger lifts.
        return false;
    }
}
