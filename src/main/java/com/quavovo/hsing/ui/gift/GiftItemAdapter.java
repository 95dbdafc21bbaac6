/*
 * Adapter for gift tiles that binds each item's name, image, price and VIP tag into a recycled
 * cell, and draws a highlight behind the selected position. Selection is a single index changed by
 * toggleSelection, which redraws the whole grid. Images load through the universal image loader
 * with the application's gift options.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.List;

public class GiftItemAdapter extends BaseAdapter {
    /**
     * Position within this adapter's page, or -1 for none.
     */
    private int selectedPosition = -1;

    private int layoutId = 0;

    private Context context = HSingApplication.getInstance();

    private List<FriendsSongMenuGiftItem> items = null;

    public GiftItemAdapter(List<FriendsSongMenuGiftItem> items, int resourceId) {
        this.items = items;

        // A resource id of 0 falls back to the default gift item layout.
        if (resourceId == 0) {
            layoutId = R.layout.friends_song_menu_gift_item;
        } else {
            layoutId = resourceId;
        }
    }

    public void toggleSelection(int position) {
        // Passing the current position clears it, and passing -1 always ends with no selection,
        // which is how GiftViewPage clears the other pages.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null || items.size() <= 0) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end, or a null list, returns null.
        if (items != null && items.size() > position) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell looks up its child views once and keeps them in a ViewHolder tag; a recycled
        // cell reads them back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    layoutId, parent, false);
            holder.chooseIcon = (ImageView) convertView
                    .findViewById(R.id.friends_song_menu_gift_item_choose);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.friends_song_menu_gift_item_iv);
            holder.giftName = (TextView) convertView
                    .findViewById(R.id.friends_song_menu_gift_item_gift);
            holder.costView = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_coins_layout_cost);

            holder.vipTag = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_vip_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FriendsSongMenuGiftItem item = items.get(position);
        // Both branches set the background, since a recycled cell may still carry another
        // position's highlight.
        if (position == selectedPosition) {
            holder.chooseIcon.setBackgroundResource(R.drawable.shape_gift_item);
        } else {
            holder.chooseIcon.setBackgroundColor(0);
        }
        holder.giftName.setText(item.mName);
        ImageLoader.getInstance().displayImage(item.mImage, holder.iconView,
                HSingApplication.giftOptions);
        // mIsFree picks black text with the bean icon; otherwise the text is orange with the coin
        // icon. Each icon is bounded to 12dp square because setCompoundDrawables uses the given
        // bounds.
        if (item.mIsFree) {
            holder.costView.setTextColor(context.getResources().getColor(R.color.black));
            holder.costView.setText(String.valueOf(item.mPrice));
            Drawable d = context.getResources().getDrawable(R.drawable.wallet_bean_36);
            d.setBounds(0, 0, DensityUtils.dpToPx(12.0F), DensityUtils.dpToPx(12.0F));
            holder.costView.setCompoundDrawables(null, null, d, null);
        } else {
            holder.costView.setTextColor(context.getResources().getColor(R.color.orange));
            holder.costView.setText(String.valueOf(item.mPrice));
            Drawable d = context.getResources().getDrawable(R.drawable.wallet_coin_36);
            d.setBounds(0, 0, DensityUtils.dpToPx(12.0F), DensityUtils.dpToPx(12.0F));
            holder.costView.setCompoundDrawables(null, null, d, null);
        }

        // isVip 1 shows the tag and 0 hides it; any other value keeps the visibility the recycled
        // cell already had.
        if (item.isVip == 1) {
            holder.vipTag.setVisibility(View.VISIBLE);
        } else if (item.isVip == 0) {
            holder.vipTag.setVisibility(View.GONE);
        }

        return convertView;
    }

    final class ViewHolder {
        ImageView chooseIcon; // selection background
        ImageView iconView; // gift icon
        TextView giftName; // gift name
        TextView costView; // gift price
        TextView vipTag; // vip tag
    }
}
