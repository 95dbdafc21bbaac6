/*
 * List adapter for the comments under a song post, built on the paged song adapter base. getView
 * takes each row's view type from the base class, builds and tags a view holder for new views,
 * then binds only comment rows and the footer. A comment row shows the sender's avatar, VIP
 * colouring, relative time and medals, and a reply is drawn as a span string whose @ name is a
 * link. Comment indices are adapter positions minus one header slot, and avatar taps go to the
 * int-pair callback.
 */
package com.quavovo.hsing.ui.songfriends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.FriendsSongCommentItem;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.EmojiUtils;
import com.quavovo.hsing.utils.MedalViews;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.LinkSpan;

import java.util.ArrayList;

public class FriendsSongCommentAdapter extends
        PagedSongAdapter<FriendsSongCommentItem> {

    /**
     * The list passed to the constructor; comment rows read it at index position minus
     * headerCount.
     */
    private ArrayList<FriendsSongCommentItem> comments;
    /**
     * Holds only the most recently created avatar listener, because every comment bind creates a
     * new one.
     */
    private CommentClickListener clickListener;
    /**
     * Receives (clicked view id, adapter position) from avatar taps; when it is null, taps do
     * nothing.
     */
    private OnIntPairListener callback;
    /**
     * Opaque ARGB colour spans that are created once per adapter and reused across rows instead of
     * being allocated per bind.
     */
    private ForegroundColorSpan authorSpan = new ForegroundColorSpan(0xFF343339);
    private ForegroundColorSpan replySpan = new ForegroundColorSpan(0xFFE8842B);

    /**
     * One header slot comes before the first comment and one footer slot after the last,
     * overriding the base class's values; endReached starts true.
     */
    public FriendsSongCommentAdapter(Context context,
                                     ArrayList<FriendsSongCommentItem> items, PageLoadListener listener,
                                     OnIntPairListener onCommentClickListener, int mode) {
        super(context, items, listener, mode);
        comments = items;
        callback = onCommentClickListener;
        headerCount = 1;
        footerCount = 1;
        endReached = true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        CommentViewHolder holder;
        View viewTemp = convertView;
        // A recycled view is reused only if it carries a holder tag. Every view built below gets
        // one, even the placeholder types whose holder stays empty.
        if (viewTemp != null && viewTemp.getTag() != null) {
            holder = (CommentViewHolder) viewTemp.getTag();

        } else {
            holder = new CommentViewHolder();
            switch (viewType) {
                // Zero-height, full-width placeholder that fills a list slot without showing
                // anything.
                case 0:
                    viewTemp = new View(context);
                    viewTemp.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0));
                    break;
                case 1:
                    viewTemp = LayoutInflater.from(context).inflate(
                            R.layout.friends_song_comment_item, null);
                    holder.avatar = (GiftSenderView) viewTemp
                            .findViewById(R.id.friends_song_comment_head);
                    holder.name = (TextView) viewTemp
                            .findViewById(R.id.friends_song_comment_name);
                    holder.time = (TextView) viewTemp
                            .findViewById(R.id.friends_song_comment_time);
                    holder.content = (TextView) viewTemp
                            .findViewById(R.id.friends_song_comment_content);
                    holder.medals = (LinearLayout) viewTemp.findViewById(R.id.friends_song_comment_medals_layout);
                    break;
                // The footer stacks the load-more row above the post's foot row in a vertical
                // wrapper; here holder.name points at the foot text, not at a sender name.
                case 2:
                    viewTemp = new LinearLayout(context);
                    ((LinearLayout) viewTemp).setOrientation(LinearLayout.VERTICAL);
                    ((LinearLayout) viewTemp).addView(LayoutInflater.from(context).inflate(R.layout.footer_load_more, null));
                    ((LinearLayout) viewTemp).addView(LayoutInflater.from(context).inflate(R.layout.song_friends_item_foot, null));
                    ((LinearLayout) viewTemp).getChildAt(0).setBackgroundResource(R.color.bg_color);
                    holder.name = (TextView) viewTemp
                            .findViewById(R.id.foot_content);
                    break;
                case 3:
                    viewTemp = LayoutInflater.from(context).inflate(
                            R.layout.song_friends_item_head_more, null);
                    break;
                default:
                    break;
            }
            viewTemp.setTag(holder);
        }
        switch (viewType) {
            case 1:
                // Skips positions beyond the list. For example, with 3 comments and headerCount 1,
                // positions 1 to 3 bind comments 0 to 2, and position 4 fails 3 > 3 and binds
                // nothing.
                if (comments.size() > position - headerCount) {
                    FriendsSongCommentItem item = comments.get(position
                            - headerCount);
                    holder.avatar.setAvatarUrl(item.mSender.headImg);
                    holder.avatar.setVipTag(item.mSender.isVip(), item.mSender.mVipLevel);
                    holder.name.setText(item.mSender.nick);
                    // VIP senders get a red nick and all others gray, set on every bind so a
                    // recycled row never keeps the previous colour.
                    if (item.mSender.isVip()) {
                        holder.name.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        holder.name.setTextColor(context.getResources().getColor(R.color.gray));
                    }
                    holder.time.setText(DateFormatUtils.formatRelativeTime(
                            context, item.mCreateAt));
                    // Each bind creates a listener holding this adapter position, so a recycled
                    // avatar reports the row it now shows.
                    clickListener = new CommentClickListener(position);
                    holder.avatar.setOnClickListener(clickListener);
                    // A reply is built as: the answer label, then " @ nick" as a link span
                    // carrying the receiver's uid, then ": " and the message with emoji images at
                    // size 18.
                    if (item.mReceiver != null) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(context
                                .getString(R.string.friends_song_comment_layout_answer));
                        // start records where the label ends, so the next append becomes exactly
                        // the link's range.
                        int start = ssb.length();
                        ssb.setSpan(authorSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ssb.append(" @ " + item.mReceiver.nick);
                        ssb.setSpan(
                                new LinkSpan(item.mReceiver.uid, context),
                                start, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // start is moved past the link so the colour span covers only ": " and the
                        // message.
                        start = ssb.length();
                        ssb.append(": ").append(EmojiUtils.replaceSmileys(context, item.mContent, 18));
                        ssb.setSpan(authorSpan, start, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.content.setText(ssb);
                        // This listener hit-tests touches against clickable spans in the text, so
                        // tapping the @ name triggers its link.
                        holder.content.setOnTouchListener(new CommentTextTouchListener(this));
                    } else {
                        // Plain comments set no touch listener here, so a recycled row keeps any
                        // touch listener it got from an earlier reply bind.
                        holder.content.setText(EmojiUtils.replaceSmileys(context, item.mContent, 18));
                    }

                    MedalViews.showRecentMedals(holder.medals, item.mSender);
                }
                break;
            case 2:
                // With more pages, the load-more row is hidden and the foot text made invisible
                // while still taking space; without more pages, binding the footer asks the
                // listener for a page in this adapter's mode.
                if (hasMore) {
                    ((LinearLayout) viewTemp).getChildAt(0).setVisibility(View.GONE);
                    holder.name.setVisibility(View.INVISIBLE);
                } else {
                    listener.onPageNeeded(mode);
                }
                break;
            default:
                break;
        }
        return viewTemp;
    }

    /**
     * Caches the child views of one row; fields a view type does not use stay null.
     */
    private final class CommentViewHolder {
        public GiftSenderView avatar;
        public TextView name;
        public TextView time;
        public TextView content;
        public LinearLayout medals;
    }

    /**
     * Avatar click handler tied to one adapter position.
     */
    private class CommentClickListener implements View.OnClickListener {

        private int position = 0;

        private CommentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The reported position is the adapter position, header slot included, not the index
            // into the comment list.
            if (callback != null) {
                callback.onIntPair(view.getId(), position);
            }
        }
    }
}
