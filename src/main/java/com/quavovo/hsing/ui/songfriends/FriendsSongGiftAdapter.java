/*
 * Adapter for the gift contribution ranking of a song post. Rows run as a zero-height spacer, a
 * header showing the total charm and flower values, one ranked row per gift sender, and then a
 * foot row once hasMore is false or endReached is true. getView inflates and tags a holder once
 * per recycled view, then binds by type. setContributionValues stores the header totals in the
 * base-class fields extraCountK and extraCountL and redraws the list.
 */
package com.quavovo.hsing.ui.songfriends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FriendsSongGiftItem;
import com.quavovo.hsing.utils.GiftManager;

import java.util.ArrayList;

public class FriendsSongGiftAdapter extends
        PagedSongAdapter<FriendsSongGiftItem> {

    /**
     * The list passed to the constructor; sender rows read it at index position minus headerCount.
     */
    private ArrayList<FriendsSongGiftItem> giftItems;

    @Override
    public int getItemViewType(int position) {
        int typeReturn = 1;
        if (position == 0) {
            typeReturn = 3;
        } else if (position == 1) {
            typeReturn = 0;
        } else if (position == (items.size() + headerCount) && (!hasMore || endReached)) {
            typeReturn = 2;
        }
        return typeReturn;
    }

    @Override
    public int getViewTypeCount() {
        // The count must exceed every type returned (0 to 3) so ListView can keep a recycle pool
        // for each.
        return 4;
    }

    public FriendsSongGiftAdapter(Context context, ArrayList<FriendsSongGiftItem> items,
                                  PageLoadListener listener, int mode) {
        super(context, items, listener, mode);
        giftItems = items;
        // Position 0 is the spacer and 1 the contribution header, so senders start at 2.
        headerCount = 2;
        // One footer slot follows the senders.
        footerCount = 1;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        GiftViewHolder holder;
        // A view is reused only when it carries a holder tag, and every view built below gets one,
        // so recycled views of the matching type keep their cached children.
        if (convertView != null && convertView.getTag() != null) {
            holder = (GiftViewHolder) convertView.getTag();
        } else {
            holder = new GiftViewHolder();
            switch (viewType) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.friends_song_gift_item, parent, false);
                    holder.avatar = (ImageView) convertView
                            .findViewById(R.id.friends_song_gift_head);
                    holder.num = (TextView) convertView
                            .findViewById(R.id.friends_song_gift_num);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.friends_song_gift_name);
                    holder.consume = (TextView) convertView
                            .findViewById(R.id.friends_song_gift_consume);
                    holder.giftsLayout = (LinearLayout) convertView
                            .findViewById(R.id.friends_song_gift_detail_layout);
                    break;
                // The header uses fixed 14 sp text for all four charm and flower labels and
                // values, set once when the view is inflated.
                case 0:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.friends_song_gift_item_head, parent, false);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.include_title_tv);
                    holder.charmLabel = (TextView) convertView
                            .findViewById(R.id.include_gain_charm_tv);
                    holder.flowerLabel = (TextView) convertView
                            .findViewById(R.id.include_gain_flower_tv);
                    holder.charmValue = (TextView) convertView
                            .findViewById(R.id.include_gain_charm_value_tv);
                    holder.flowerValue = (TextView) convertView
                            .findViewById(R.id.include_gain_flower_value_tv);
                    // Makes the header view focusable.
                    convertView.setFocusable(true);
                    holder.charmLabel.setTextSize(14);
                    holder.flowerLabel.setTextSize(14);
                    holder.charmValue.setTextSize(14);
                    holder.flowerValue.setTextSize(14);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.song_friends_item_foot, parent, false);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.foot_content);
                    break;
                case 3:
                    // Zero-height, full-width spacer that fills position 0 without showing
                    // anything.
                    convertView = new View(context);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0));
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        }

        switch (viewType) {
            case 0:
                holder.name.setText(R.string.contribution_rank);
                // Header totals come from the base fields filled by setContributionValues and are
                // rebound on every redraw.
                holder.charmValue.setText(String.valueOf(extraCountK));
                holder.flowerValue.setText(String.valueOf(extraCountL));
                break;
            case 1:
                // Skips positions beyond the list, as with the trailing slot when the footer type
                // is not chosen.
                if (giftItems.size() > position - headerCount) {
                    FriendsSongGiftItem item = giftItems.get(position - headerCount);
                    ImageLoader.getInstance().displayImage(
                            item.mUserInfo.headImg,
                            holder.avatar,
                            HSingApplication.loginOptions);
                    holder.name.setText(item.mUserInfo.nick);
                    // Shows the sender's consumption as "(N label)", with N taken from mConsume
                    // and the label from a string resource.
                    holder.consume.setText("("
                            + String.valueOf(item.mConsume) + " "
                            + context.getString(R.string.charm_value) + ")");
                    // the first three ranks show a medal drawable instead of a number
                    if (position - headerCount <= 2) {
                        holder.num.setText("");
                        // The drawable is looked up by name at run time: rank 1, at position 2,
                        // uses friends_song_gift_num_1. getIdentifier returns 0 when no such
                        // drawable exists, which leaves the view without a background.
                        holder.num
                                .setBackgroundResource(context
                                        .getResources()
                                        .getIdentifier(
                                                "friends_song_gift_num_"
                                                        + (position - headerCount + 1),
                                                "drawable",
                                                context.getPackageName()));
                    } else {
                        // From rank 4 on, the number is shown as text, for example position 5
                        // shows 4. The background is cleared so that a medal left from a recycled
                        // top-three row disappears.
                        holder.num.setText(String.valueOf(position
                                - headerCount + 1));
                        holder.num.setBackgroundDrawable(null);
                    }
                    GiftManager.getInstance().showGifts(holder.giftsLayout,
                            item.mGifts);
                }
                break;
            case 2:
                // While more pages may come, the foot text is hidden but still takes space.
                if (hasMore) {
                    holder.name.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    @SuppressLint("NewApi")
    public void setContributionValues(int charm, int flower) {
        extraCountK = charm;
        extraCountL = flower;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one row; fields a view type does not use stay null.
     */
    private final class GiftViewHolder {
        public ImageView avatar;
        public TextView num;
        public TextView name;
        public TextView consume;
        public TextView charmLabel;
        public TextView flowerLabel;
        public TextView charmValue;
        public TextView flowerValue;
        public LinearLayout giftsLayout;
    }
}
