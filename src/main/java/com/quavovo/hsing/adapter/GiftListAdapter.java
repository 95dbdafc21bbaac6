/*
 * Supplies grid cells for a list of gifts to an AdapterView, showing each gift's image, name,
 * amount and VIP tag. getView uses the view-holder pattern: on first inflation the looked-up child
 * views are stored as the cell's tag, and recycled cells read them back instead of searching
 * again. getCount treats a null list as empty.
 */
package com.quavovo.hsing.adapter;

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

import java.util.ArrayList;

public class GiftListAdapter extends BaseAdapter {
    private ArrayList<FriendsSongMenuGiftItem> gifts;

    public GiftListAdapter(ArrayList<FriendsSongMenuGiftItem> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the list size.
        return position < gifts.size() ? gifts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is kept only for a freshly inflated cell; for a recycled cell it is
        // replaced by the one stored in the tag.
        GiftViewHolder holder = new GiftViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.grid_item_user_gifts, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.gift_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
            holder.amountText = (TextView) convertView.findViewById(R.id.gift_amount);
            holder.vipTag = (TextView) convertView.findViewById(R.id.gift_vip_tag);
            convertView.setTag(holder);
        }
        else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        FriendsSongMenuGiftItem gift = gifts.get(position);

        ImageLoader.getInstance().displayImage(gift.mImage, holder.image, HSingApplication.giftOptions);
        
        holder.nameText.setText(gift.mName);
        // The amount follows a multiplication sign, so an amount of 3 shows as ×3.
        holder.amountText.setText("×" + gift.mAmount);

        // Only isVip == 1 shows the tag. The explicit GONE keeps a recycled cell from showing the
        // tag of a previous VIP gift.
        if (gift.isVip == 1) {
            holder.vipTag.setVisibility(View.VISIBLE);
        }
        else {
            holder.vipTag.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    private static class GiftViewHolder {
        ImageView image;
        TextView nameText;
        TextView amountText;
        TextView vipTag;
    }
}
