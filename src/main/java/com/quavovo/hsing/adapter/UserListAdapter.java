/*
 * Lists UserItem entries in a RecyclerView with one friends_item layout per row, showing avatar
 * with VIP tag, nick, signature and an action button. When a search keyword is set and occurs in a
 * nick, that first occurrence is underlined and coloured through Html.fromHtml. Row and button
 * taps go to the OnIntPairListener as the clicked view's id and the row position, captured by a
 * PositionClickListener created at each bind. Rows whose UserInfo is null are blanked and lose
 * their click handlers.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnIntPairListener listener;
    private Context context;
    private ArrayList<UserItem> users = null;
    private String searchKeyword;

    public UserListAdapter(ArrayList<UserItem> users, OnIntPairListener listener) {
        this.users = users;
        this.listener = listener;
        // The application instance supplies the context for inflation and string lookups, so no
        // activity is held.
        context = HSingApplication.getInstance();
    }

    public void setSearchKeyword(String keyword){
        this.searchKeyword = keyword;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.friends_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (position) {
        case 0:
            type = 1;
            break;
        default:
            type = 2;
            break;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserInfo user = users.get(position).mUserInfo;
        UserViewHolder viewHolder = (UserViewHolder) holder;
        // Every field a filled row sets is reset here, so a recycled holder shows nothing from its
        // previous user and takes no taps.
        if (user == null) {
            viewHolder.itemLayout.setOnClickListener(null);
            viewHolder.avatarView.setAvatar(null);
            viewHolder.nickView.setText("");
            viewHolder.signView.setText("");
            viewHolder.actionView.setBackgroundDrawable(null);
            viewHolder.actionView.setOnClickListener(null);
        } else {
            // A new listener per bind fixes the position at bind time. The row layout and the
            // action button share the listener, and the view id tells them apart.
            viewHolder.itemLayout.setOnClickListener(new PositionClickListener(position, listener));
            viewHolder.avatarView.setAvatarUrl(user.headImg);
            viewHolder.avatarView.setVipTag(user.isVip(), user.mVipLevel);

            // A null or empty signature falls back to the no_sign string.
            if (user.sign != null && !user.sign.isEmpty()) {
                viewHolder.signView.setText(user.sign);
            } else {
                viewHolder.signView.setText(context.getString(R.string.no_sign));
            }

            viewHolder.actionView.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
            viewHolder.actionView.setOnClickListener(new PositionClickListener(position, listener));

            // Passing 0 to addRule removes that rule. The last row's divider spans from the
            // parent's left edge, while other dividers start under the nick view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.dividerView.getLayoutParams();
            if (position == users.size() - 1) {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.user_item_name);
            }
            viewHolder.dividerView.setLayoutParams(layoutParams);

            // Only the first occurrence is highlighted. For nick "abcab" and keyword "ab", first
            // is 0 and last, the keyword length, is 2, so "ab" is marked and "cab" stays plain.
            if (searchKeyword != null && user.nick != null && user.nick.contains(searchKeyword)) {
                int first = user.nick.indexOf(searchKeyword);
                int last = searchKeyword.length();
                // nick parts are escaped so that only the highlight markup is interpreted as HTML
                Spanned spanned = Html.fromHtml(TextUtils.htmlEncode(user.nick.substring(0, first)) + "<u><font color=#ec7f1e>" +
                        TextUtils.htmlEncode(user.nick.substring(first, first + last)) + "</font></u>" +
                        TextUtils.htmlEncode(user.nick.substring(first + last, user.nick.length())));
                viewHolder.nickView.setText(spanned);
            } else {
                viewHolder.nickView.setNickText(user.nick, user.isVip());
            }
        }
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public GiftSenderView avatarView;
        public UserNickTextView nickView;
        public TextView signView;
        public TextView actionView;
        public View dividerView;

        public UserViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.user_item_layout);
            avatarView = (GiftSenderView)itemView.findViewById(R.id.user_item_head);
            nickView = (UserNickTextView)itemView.findViewById(R.id.user_item_name);
            signView = (TextView) itemView.findViewById(R.id.user_sign);
            actionView = (TextView)itemView.findViewById(R.id.user_item_action_tv);
            dividerView = itemView.findViewById(R.id.user_item_line);
        }
    }

    private static class PositionClickListener implements View.OnClickListener {
        /**
         * Always overwritten by the constructor, the only place this listener is created.
         */
        private int position = -1;
        private OnIntPairListener listener;

        private PositionClickListener(int position, OnIntPairListener listener) {
            this.position = position;
            this.listener = listener;
        }
        @Override
        public void onClick(View v) {
            // Reports the clicked view's id with the captured position. The listener passed to the
            // adapter must be non-null, because it is called without a check.
            listener.onIntPair(v.getId(), position);
        }
    }

}
