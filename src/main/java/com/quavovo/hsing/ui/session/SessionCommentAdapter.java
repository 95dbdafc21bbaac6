/*
 * Binds comment messages to RecyclerView rows in a load-more list. Each row shows the commenter's
 * avatar and nick, the time, the comment with emoji images, an optional reply line, and the song
 * cover, name and author. Commenter data from UserInfoManager is bound at once when returned, or
 * later through a callback that checks the row still shows the same message. Taps and long presses
 * are forwarded as a view id plus position, so listeners tell row parts apart by id.
 */
package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.listener.OnIntPairCountListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.EmojiUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class SessionCommentAdapter extends LoadMoreAdapter {
    private Context context;
    private ArrayList<MessageItem> messages;
    /**
     * Span objects are created once and set on every row's reply text. Each bind builds a fresh
     * SpannableStringBuilder, so rows share only the color objects.
     */
    private ForegroundColorSpan orangeNickSpan;
    private ForegroundColorSpan orangeNameSpan;
    private ForegroundColorSpan blackNickSpan = new ForegroundColorSpan(Color.BLACK);
    private ForegroundColorSpan blackTextSpan = new ForegroundColorSpan(Color.BLACK);
    private OnIntPairListener clickListener;
    /**
     * Set only through setLongClickListener and null until then. Long presses are still consumed
     * while it is null.
     */
    private OnIntPairCountListener longClickListener;

    public SessionCommentAdapter(Context context, ArrayList<MessageItem> messages, OnIntPairListener listener) {
        this.context = context;
        this.messages = messages;
        this.clickListener = listener;
        setItems(messages);
        // Both orange spans read the same color. They are separate objects because a Spannable
        // keeps one range per span object, and one reply line can color both the author and the
        // answered nick.
        orangeNickSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
        orangeNameSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
    }

    public void setLongClickListener(OnIntPairCountListener listener) {
        this.longClickListener = listener;
    }

    @Override
    protected int getItemType(int position) {
        // Every data row reports the same type, -101. createItemViewHolder ignores viewType, so
        // all rows use one layout.
        return -101;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(HSingApplication.getInstance());
        View view = inflater.inflate(R.layout.session_comment_item2, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageItem item = messages.get(position);
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        // Recorded so that a user-info callback arriving after the holder is recycled can see the
        // holder now shows another message.
        viewHolder.boundItem = item;
        viewHolder.timeView.setText(DateFormatUtils.formatChatTime(context, item.mTime));
        viewHolder.commentView.setText(EmojiUtils.replaceSmileys(context, item.mComment, 18));
        // The reply line is always attributed to the current user's nick, not to a field of the
        // message.
        String name = UserInfoManager.getInstance().getCurrentUser().nick;
        // An mAnswerUid of 0 hides the reply line. Any other value shows it.
        if (item.mAnswerUid == 0) {
            viewHolder.replyView.setVisibility(View.GONE);
        } else {
            viewHolder.replyView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.mAnswerNick)) {
                // With no answered nick, the line is the name, a full-width colon, then the
                // answer. For name 'Ann' and answer 'hi', the text is 'Ann：hi', orange over 0..3
                // and black over 3..6.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(name);
                ssb.setSpan(orangeNickSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int nameLen = name.length();
                ssb.append("：").append(EmojiUtils.replaceSmileys(context, item.mAnswer, 18));
                ssb.setSpan(blackNickSpan, nameLen, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.replyView.setText(ssb);
            } else {
                // With an answered nick, the line is the name, the answer label string, that nick,
                // then the colon and answer. nameLen is reused as the start of each appended
                // piece. For name 'Ann', a 2-char label and nick 'Bo', the spans are orange 0..3,
                // black 3..5, orange 5..7 and black 7..end.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(name);
                ssb.setSpan(orangeNickSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int nameLen = name.length();
                ssb.append(HSingApplication.getInstance().getString(R.string.friends_song_comment_layout_answer));
                ssb.setSpan(blackNickSpan, nameLen, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameLen = ssb.length();
                ssb.append(item.mAnswerNick);
                ssb.setSpan(orangeNameSpan, nameLen, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameLen = ssb.length();
                ssb.append("：").append(EmojiUtils.replaceSmileys(context, item.mAnswer, 18));
                ssb.setSpan(blackTextSpan, nameLen, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.replyView.setText(ssb);
            }
        }
        ImageLoader.getInstance().displayImage(item.mCover, viewHolder.avatarView, HSingApplication.songDiskOptions);
        viewHolder.actionView.setText(item.mSong);
        // A non-null return is bound right away. Otherwise the row waits for
        // CommentUserInfoCallback, which carries this holder and item.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(item.mUid, new CommentUserInfoCallback(viewHolder, item), null);
        if (userInfo != null) {
            bindUserInfo(viewHolder, item, userInfo);
        }
        viewHolder.singerView.setText(item.mAuthor);
        // Listeners are recreated on each bind and capture the position at that moment, so they
        // stay correct only until the list changes and the row is rebound. portrait, contentLayout
        // and answerView share one listener type and are told apart by view id.
        viewHolder.portrait.setOnClickListener(new CommentClickListener(position));
        viewHolder.contentLayout.setOnClickListener(new CommentClickListener(position));
        viewHolder.contentLayout.setOnLongClickListener(new CommentLongClickListener(position));
        viewHolder.answerView.setOnClickListener(new CommentClickListener(position));
    }

    /**
     * Also copies the nick into item.mName, so the message keeps the name once the info is known.
     * A null info changes nothing.
     */
    private void bindUserInfo(CommentViewHolder holder, MessageItem item, UserInfo info) {
        if (info != null) {
            item.mName = info.nick;
            ImageLoader.getInstance().displayImage(info.headImg, holder.portrait, HSingApplication.loginOptions);
            holder.nameView.setNickText(info.nick, info.isVip());
        }
    }

    private final class CommentUserInfoCallback implements UserInfoManager.UserInfoCallback {
        private CommentViewHolder holder;
        private MessageItem item;

        public CommentUserInfoCallback(CommentViewHolder holder, MessageItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onUserInfo(boolean aSuccess, UserInfo aInfo, Object obj) {
            if (aSuccess) {
                // If the holder is still bound to this item, the row is updated. If it was
                // recycled, only item.mName is set, so the other message's row is left alone. A
                // failed lookup does nothing.
                if (holder.boundItem == item) {
                    bindUserInfo(holder, item, aInfo);
                } else if (aInfo != null) {
                    item.mName = aInfo.nick;
                }
            }
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        RoundImageView portrait;
        UserNickTextView nameView;
        TextView timeView;
        TextView commentView;
        TextView replyView;
        TextView actionView;
        TextView singerView;
        ImageView avatarView;
        TextView answerView;
        MessageItem boundItem;

        public CommentViewHolder(View convertView) {
            super(convertView);
            contentLayout = (RelativeLayout)convertView.findViewById(R.id.msg_list_item_content_layout);
            portrait = (RoundImageView) convertView.findViewById(R.id.msg_list_item_portrait);
            nameView = (UserNickTextView) convertView.findViewById(R.id.msg_list_item_name);
            timeView = (TextView) convertView.findViewById(R.id.msg_list_item_time);
            commentView = (TextView) convertView.findViewById(R.id.msg_list_item_comment);
            replyView = (TextView) convertView.findViewById(R.id.msg_list_item_reply);
            actionView = (TextView) convertView.findViewById(R.id.msg_list_item_action);
            singerView = (TextView) convertView.findViewById(R.id.msg_list_item_singer);
            avatarView = (ImageView) convertView.findViewById(R.id.msg_list_item_avatar);
            answerView = (TextView) convertView.findViewById(R.id.msg_list_item_answer);
        }
    }

    /**
     * Forwards the tapped view's id and the captured position to clickListener. The tap is dropped
     * when no listener is set.
     */
    private class CommentClickListener implements View.OnClickListener {
        private int position = 0;

        private CommentClickListener(int aPosition) {
            position = aPosition;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onIntPair(v.getId(), position);
            }
        }
    }

    private class CommentLongClickListener implements View.OnLongClickListener {
        private int position = 0;

        private CommentLongClickListener(int aPosition) {
            position = aPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onIntPairCount(v.getId(), position);
            }
            // Always returns true, so the long press is consumed even when no listener is set, and
            // no tap fires when the finger lifts.
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }
}
