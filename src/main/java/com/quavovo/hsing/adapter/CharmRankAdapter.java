/*
 * Shows a charm ranking in a RecyclerView: position 0 is a header built in code that shows the
 * given charm value, and each later position shows one user from `users`. Row plumbing comes from
 * LoadMoreAdapter through setItems, getItemType, createItemViewHolder and bindItemViewHolder. Each
 * position is its own view type, so the click listener attached when a holder is created can hold
 * that row's zero-based index into `users`. Clicks go to the OnIntPairListener with the clicked
 * view's id and that index. The first three users show gift drawables in place of a rank number.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class CharmRankAdapter extends LoadMoreAdapter{
    /**
     * Rank backgrounds for positions 1 to 3, indexed by position - 1 in bindItemViewHolder.
     */
    private int[] giftIcons = new int[] {R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3};
    private Context context;
    private ArrayList<CharmUserItem> users;
    private OnIntPairListener listener;
    private Drawable charmIcon;
    private int charmValue;

    public CharmRankAdapter(Context context, ArrayList<CharmUserItem> users, OnIntPairListener listener, int charmValue) {
        this.context = context;
        this.users = users;
        this.listener = listener;

        // Bounds are set once here because setCompoundDrawables draws a drawable at its own
        // bounds; with no bounds set, the icon would take no space beside the header text.
        charmIcon = context.getResources().getDrawable(R.drawable.icn_admire);
        charmIcon.setBounds(0,0, charmIcon.getMinimumWidth(), charmIcon.getMinimumHeight());
        this.charmValue = charmValue;

        setItems(users);
    }

    @Override
    protected int getItemType(int position) {
        // Returning the position makes every row a distinct view type, so a holder is never reused
        // at another position. This lets createItemViewHolder fix the user index into the click
        // listener: position 3 gives type 3, listener index 2, and users.get(2).
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 0 is the header: a centred, full-width LinearLayout whose only child is a TextView
        // with charmIcon on its left. bindItemViewHolder finds that TextView as child 0.
        if(viewType == 0){
            // The header is 46.67dp tall, converted to pixels for this context.
            LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxLegacy(context, 46.67F));
            view = new LinearLayout(context);
            view.setLayoutParams(headParams);
            TextView charmTextView = new TextView(context);
            charmTextView.setTextColor(0xFF333333);
            charmTextView.setTextSize(15.3F);
            charmTextView.setCompoundDrawables(charmIcon, null, null, null);
            charmTextView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(context, 4.0F));
            ((LinearLayout)view).setGravity(Gravity.CENTER);
            ((LinearLayout)view).addView(charmTextView);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.item_user_admire_rank, parent, false);
            // Subtracts one because the header takes position 0, so row 1 reports user index 0.
            view.setOnClickListener(new RankClickListener(viewType -1));
        }
        view.setTag(viewType);
        return new RankViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankViewHolder rankHolder = (RankViewHolder) holder;
        // The header text is the charm_value string followed directly by charmValue.
        if(position == 0){
            TextView x = (TextView) ((LinearLayout)rankHolder.itemView).getChildAt(0);
            x.setText(context.getString(R.string.charm_value) + charmValue);
        }else if(position <= users.size()){
            CharmUserItem user = users.get(position - 1);
            // Positions 1 to 3 clear the text and show a gift background. Position 4 and later
            // show the number and remove the background.
            if(position < 4){
                rankHolder.rankText.setText("");
                rankHolder.rankText.setBackgroundResource(giftIcons[position - 1]);
            }else {
                rankHolder.rankText.setText(String.valueOf(position));
                rankHolder.rankText.setBackgroundDrawable(null);
            }
            ImageLoader.getInstance().displayImage(user.mUserInfo.headImg, rankHolder.avatar, HSingApplication.loginOptions);
            rankHolder.nameView.setNickText(user.mUserInfo.nick, user.mUserInfo.isVip());
            rankHolder.admireText.setText(String.format(context.getString(R.string.gift_list_charm_value), user.mValue));
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes `users` directly, with no header offset. It returns null when the list is null
        // or the position is at or past its size.
        return users != null && position < users.size() ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the user index fixed when the row's holder is created and reports it together with the
     * clicked view's id.
     */
    private class RankClickListener implements View.OnClickListener {
        private int position;

        public RankClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A null listener makes clicks do nothing.
            if (listener != null) {
                listener.onIntPair(v.getId(), position);
            }
        }
    }

    /**
     * For the header's LinearLayout none of these ids exist, so findViewById returns null and the
     * fields stay null; bindItemViewHolder reads none of them for position 0.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        private TextView rankText;
        private RoundImageView avatar;
        private UserNickTextView nameView;
        private TextView admireText;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.item_user_admire_rank_num);
            avatar = (RoundImageView) itemView.findViewById(R.id.item_user_admire_rank_icon);
            nameView = (UserNickTextView) itemView.findViewById(R.id.item_user_admire_rank_name);
            admireText = (TextView) itemView.findViewById(R.id.item_user_admire_rank_admire);
        }
    }
}
