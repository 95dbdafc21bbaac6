/*
 * Adapter for the list of users who liked a song post, with no header rows. Positions 0 to size-1
 * are user rows, and the position equal to size becomes the foot row whenever hasMore is false or
 * endReached is true. User rows show an avatar with VIP tag, the nick and recent medals.
 * setFootVisible writes endReached, so it decides whether the trailing slot takes the foot-row
 * path.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.model.FriendsSongGoodItem;
import com.quavovo.hsing.utils.MedalViews;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class FriendsSongGoodAdapter extends
        PagedSongAdapter<FriendsSongGoodItem> {

    private ArrayList<FriendsSongGoodItem> goodItems;

    public FriendsSongGoodAdapter(Context context,
                                  ArrayList<FriendsSongGoodItem> items, PageLoadListener listener, int mode) {
        super(context, items, listener, mode);
        goodItems = items;
        footerCount = 1;
        endReached = true;
        // Starts with hasMore true and endReached true, so the foot slot is laid out at once but
        // its text stays invisible.
        setHasMore(true);
    }

    @Override
    public int getItemViewType(int position) {
        int typeReturn = 1;
        // Because there is no header, the footer index equals the list size; for example, 4 users
        // fill positions 0 to 3 and the footer is at 4.
        if (position == items.size()
                && (!hasMore || endReached)) {
            // 尾部的加载
            typeReturn = 2;
        }
        return typeReturn;
    }

    @Override
    public int getViewTypeCount() {
        // The count must exceed every type returned (1 and 2 here) so ListView's recycler accepts
        // them.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        GoodViewHolder holder;
        // A view is reused only when it carries a holder tag; every view built below gets one.
        if (convertView != null && convertView.getTag() != null) {
            holder = (GoodViewHolder) convertView.getTag();
        } else {
            holder = new GoodViewHolder();
            switch (viewType) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.friends_song_good_item, parent, false);
                    holder.avatar = (GiftSenderView) convertView
                            .findViewById(R.id.friends_song_good_head);
                    holder.nick = (UserNickTextView) convertView
                            .findViewById(R.id.friends_song_good_name);
                    holder.medals = (LinearLayout) convertView
                            .findViewById(R.id.friends_song_good_medals_layout);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.song_friends_item_foot, parent, false);
                    holder.footContent = (TextView) convertView
                            .findViewById(R.id.foot_content);
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        }

        switch (viewType) {
            case 1:
                // Skips positions beyond the list, such as the trailing slot when it is not typed
                // as the footer.
                if (goodItems.size() > position) {
                    FriendsSongGoodItem item = goodItems.get(position);
                    holder.avatar.setAvatarUrl(item.mUserInfo.headImg);
                    holder.avatar.setVipTag(item.mUserInfo.isVip(), item.mUserInfo.mVipLevel);
                    holder.nick.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
                    MedalViews.showRecentMedals(holder.medals, item.mUserInfo);
                }
                break;
            case 2:
                // While more pages may come, the foot text is hidden but still takes space.
                if (hasMore) {
                    holder.footContent.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Stores the footer state in endReached and redraws the list.
     */
    public void setFootVisible(boolean visible) {
        endReached = visible;
        notifyDataSetChanged();
    }

    private final class GoodViewHolder {
        public GiftSenderView avatar;
        public UserNickTextView nick;
        public LinearLayout medals;
        public TextView footContent;
    }
}
