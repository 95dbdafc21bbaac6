/*
 * Shows a gift ranking: a header row with the total charm value at position 0, then one row per
 * FriendsSongGiftItem. Each row shows its rank, the sender's avatar and nick, its charm value and
 * up to five gifts with counts and VIP tags. Positions from the base LoadMoreAdapter are shifted
 * by one past the header, so gift index i is drawn at position i + 1. setCharmAndRank only stores
 * the header values, which appear when the header is next bound. Tapping a row's avatar goes
 * through GiftUserClickListener back to openUserSpace, which starts UserSpaceActivity for that
 * sender.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.FriendsSongGiftItem;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class GiftRankAdapter extends LoadMoreAdapter {

    /**
     * Supplied by the caller and used both to inflate rows and to start UserSpaceActivity.
     */
    private Context context;
    /**
     * The same list handed to setItems; bindGiftItem reads it directly by index.
     */
    private ArrayList<FriendsSongGiftItem> gifts;
    private int rank;
    private int charmTotal;
    /**
     * Medal images for the first three gift items, indexed by item index 0 to 2.
     */
    private int[] giftIcons = new int[]{R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3};

    public GiftRankAdapter(Context context, ArrayList<FriendsSongGiftItem> gifts) {
        this.context = context;
        this.gifts = gifts;
        setItems(gifts);

    }

    // view type 2 is the charm header at position 0, 1 is a gift row
    @Override
    protected int getItemType(int position) {
        return position == 0 ? 2 : 1;
    }

    @Override
    public int getFooterCount() {
        // Tells the base adapter there is one footer row after the items.
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType 1 inflates a gift row and 2 the charm header, matching getItemType.
        switch (viewType) {
            case 1:
                View bodyView = LayoutInflater.from(context).inflate(R.layout.gift_list_item, parent, false);
                holder = new GiftItemHolder(bodyView);
                break;
            case 2:
                View headerView = LayoutInflater.from(context).inflate(R.layout.gift_list_head, parent, false);
                holder = new CharmHeaderHolder(headerView);
                break;

        }
        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            CharmHeaderHolder hold = (CharmHeaderHolder) holder;
            // charmTotal stays 0, the int default, until setCharmAndRank is called.
            hold.charmText.setText(String.format(context.getString(R.string.gift_list_charm_total), charmTotal));
        } else {
            GiftItemHolder hold = (GiftItemHolder) holder;
            // Subtracts the header, so position 1 reads gift index 0.
            bindGiftItem(hold, position - 1);
        }
    }

    /**
     * The header updates only on its next bind, so a caller wanting an immediate change must
     * notify the adapter after calling this.
     */
    public void setCharmAndRank(int charm, int rank) {
        this.charmTotal = charm;
        this.rank = rank;
    }

    private void bindGiftItem(final GiftItemHolder hold, int position) {
        final FriendsSongGiftItem item = gifts.get(position);
        // Indices 0 to 2 show medal icons. From index 3 on, the rank is printed as index + 1: for
        // index 3 the int sum 4 is computed before joining with the empty string, giving "4".
        if (position < 3) {
            hold.rankIcon.setVisibility(View.VISIBLE);
            hold.rankIcon.setImageResource(giftIcons[position]);
            hold.rankText.setVisibility(View.GONE);
        } else {
            hold.rankText.setVisibility(View.VISIBLE);
            hold.rankText.setText(position + 1 + "");
            hold.rankIcon.setVisibility(View.GONE);
        }
        // A fresh listener on each bind makes a tap open the sender of the item now in this row,
        // not of an earlier occupant.
        hold.portrait.setOnClickListener(new GiftUserClickListener(this, item));

        // mUserInfo is read without a null check, so every gift item must carry user info.
        ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, hold.portrait, HSingApplication.loginOptions);
        hold.nick.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
        String charmValue = String.format(context.getResources().getString(R.string.gift_list_charm_value), item.mConsume);
        hold.charmValue.setText(charmValue);
        // All five slots and their VIP tags are cleared so a recycled row whose user sent fewer
        // gifts does not show leftover images, counts and tags.
        hold.giftImage1.setImageBitmap(null);
        hold.giftCount1.setText("");
        hold.vipTag1.setVisibility(View.GONE);
        hold.vipTag2.setVisibility(View.GONE);
        hold.vipTag3.setVisibility(View.GONE);
        hold.vipTag4.setVisibility(View.GONE);
        hold.vipTag5.setVisibility(View.GONE);
        hold.giftImage2.setImageBitmap(null);
        hold.giftCount2.setText("");
        hold.giftImage3.setImageBitmap(null);
        hold.giftCount3.setText("");
        hold.giftImage4.setImageBitmap(null);
        hold.giftCount4.setText("");
        hold.giftImage5.setImageBitmap(null);
        hold.giftCount5.setText("");
        // Slot i shows gift i. Gifts past the fifth have no slot and fall to the default case, and
        // a null list leaves all five slots cleared.
        if (item.mGifts != null) {
            for (int i = 0; i < item.mGifts.size(); i++) {
                String imageUrl = item.mGifts.get(i).mImage;
                // The count gets an x prefix, e.g. mAmount 3 gives "x3".
                String giftCount = "x" + item.mGifts.get(i).mAmount;
                int inVip = item.mGifts.get(i).isVip;
                switch (i) {
                    case 0:
                        ImageLoader.getInstance().displayImage(imageUrl, hold.giftImage1, HSingApplication.giftOptions);
                        hold.giftCount1.setText(giftCount);
                        // An isVip value other than 1 or 0 leaves the tag hidden.
                        if (inVip == 1)
                            hold.vipTag1.setVisibility(View.VISIBLE);
                        else if (inVip == 0)
                            hold.vipTag1.setVisibility(View.GONE);
                        break;
                    case 1:
                        ImageLoader.getInstance().displayImage(imageUrl, hold.giftImage2, HSingApplication.giftOptions);
                        hold.giftCount2.setText(giftCount);
                        if (inVip == 1)
                            hold.vipTag2.setVisibility(View.VISIBLE);
                        else if (inVip == 0)
                            hold.vipTag2.setVisibility(View.GONE);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(imageUrl, hold.giftImage3, HSingApplication.giftOptions);
                        hold.giftCount3.setText(giftCount);
                        if (inVip == 1)
                            hold.vipTag3.setVisibility(View.VISIBLE);
                        else if (inVip == 0)
                            hold.vipTag3.setVisibility(View.GONE);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage(imageUrl, hold.giftImage4, HSingApplication.giftOptions);
                        hold.giftCount4.setText(giftCount);
                        if (inVip == 1)
                            hold.vipTag4.setVisibility(View.VISIBLE);
                        else if (inVip == 0)
                            hold.vipTag4.setVisibility(View.GONE);
                        break;
                    case 4:
                        ImageLoader.getInstance().displayImage(imageUrl, hold.giftImage5, HSingApplication.giftOptions);
                        hold.giftCount5.setText(giftCount);
                        if (inVip == 1)
                            hold.vipTag5.setVisibility(View.VISIBLE);
                        else if (inVip == 0)
                            hold.vipTag5.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void openUserSpace(int uid) {
        // A uid of 0 is taken as no user and opens nothing; any other uid is passed to
        // UserSpaceActivity as the "uid" extra.
        if (uid != 0) {
            Intent userSpace = new Intent(context, UserSpaceActivity.class);
            userSpace.putExtra("uid", uid);
            context.startActivity(userSpace);
        }
    }

    /**
     * Caches the row's views, with one image, count and VIP tag for each of gift slots 1 to 5.
     */
    public static class GiftItemHolder extends RecyclerView.ViewHolder {
        private ImageView rankIcon;
        private TextView rankText;
        private RoundImageView portrait;
        private UserNickTextView nick;
        private TextView charmValue;
        private ImageView giftImage1;
        private TextView giftCount1;
        private ImageView giftImage2;
        private TextView giftCount2;
        private ImageView giftImage3;
        private TextView giftCount3;
        private ImageView giftImage4;
        private TextView giftCount4;
        private ImageView giftImage5;
        private TextView giftCount5;
        private TextView vipTag1;
        private TextView vipTag2;
        private TextView vipTag3;
        private TextView vipTag4;
        private TextView vipTag5;

        public GiftItemHolder(View itemView) {
            super(itemView);
            rankIcon = (ImageView) itemView.findViewById(R.id.gift_list_number);
            rankText = (TextView) itemView.findViewById(R.id.gift_list_text);
            portrait = (RoundImageView) itemView.findViewById(R.id.user_portrait);
            nick = (UserNickTextView) itemView.findViewById(R.id.user_name);
            charmValue = (TextView) itemView.findViewById(R.id.charm_value);
            giftImage1 = (ImageView) itemView.findViewById(R.id.gift_image1);
            giftCount1 = (TextView) itemView.findViewById(R.id.gift_count1);
            giftImage2 = (ImageView) itemView.findViewById(R.id.gift_image2);
            giftCount2 = (TextView) itemView.findViewById(R.id.gift_count2);
            giftImage3 = (ImageView) itemView.findViewById(R.id.gift_image3);
            giftCount3 = (TextView) itemView.findViewById(R.id.gift_count3);
            giftImage4 = (ImageView) itemView.findViewById(R.id.gift_image4);
            giftCount4 = (TextView) itemView.findViewById(R.id.gift_count4);
            giftImage5 = (ImageView) itemView.findViewById(R.id.gift_image5);
            giftCount5 = (TextView) itemView.findViewById(R.id.gift_count5);
            vipTag1 = (TextView) itemView.findViewById(R.id.gift_vip_tag1);
            vipTag2 = (TextView) itemView.findViewById(R.id.gift_vip_tag2);
            vipTag3 = (TextView) itemView.findViewById(R.id.gift_vip_tag3);
            vipTag4 = (TextView) itemView.findViewById(R.id.gift_vip_tag4);
            vipTag5 = (TextView) itemView.findViewById(R.id.gift_vip_tag5);
        }
    }

    public static class CharmHeaderHolder extends RecyclerView.ViewHolder {
        private TextView charmText;

        public CharmHeaderHolder(View itemView) {
            super(itemView);
            charmText = (TextView) itemView.findViewById(R.id.charm_text);
        }
    }
}
