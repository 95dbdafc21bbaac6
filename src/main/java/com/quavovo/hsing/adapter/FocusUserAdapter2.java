/*
 * Binds a list of followed users to RecyclerView rows, each showing an avatar and a nickname. When
 * a search keyword is set, the first match inside a nickname is underlined and coloured; otherwise
 * the nickname goes through UserNickTextView with the VIP flag. Rows whose user has no UserInfo
 * are blanked. Clicks are routed through the adapter itself: bindUser stores the row position as
 * the view's tag, and onClick reads it back and passes it to the OnItemClickListener. The listener
 * must be set before rows are bound, or those rows get no click handler.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class FocusUserAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private ArrayList<FocusUser> users;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener listener;
    private String keyword;

    public FocusUserAdapter2(ArrayList<FocusUser> users) {
        super();
        // Inflation uses the application context, so the adapter needs no Activity and keeps no
        // reference to one.
        context = HSingApplication.getInstance();
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    /**
     * No refresh is triggered here, so the new keyword only affects rows bound after this call.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FocusViewHolder viewHolder = (FocusViewHolder) holder;
        FocusUser user = users.get(position);
        // A FocusUser without UserInfo still takes a row, but its recycled views are emptied so
        // they don't show a previous user.
        if (user.mUserInfo != null) {
            bindUser(viewHolder, user, position);
        } else {
            clearHolder(viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.focus_friend_item, parent, false);
        return new FocusViewHolder(itemView);
    }

    private void clearHolder(FocusViewHolder holder) {
        holder.head.setImageDrawable(null);
        holder.name.setText("");
        holder.itemView.setClickable(false);
    }

    private void bindUser(FocusViewHolder holder, FocusUser user, int position) {
        UserInfo userInfo = user.mUserInfo;
        String nickname = userInfo.nick;
        // Only the first occurrence is marked, because indexOf is used. Example: nick "abcabc" and
        // keyword "bc" give index 1 and length 2, producing "a" + the coloured, underlined "bc" +
        // "abc".
        if (keyword != null && nickname != null && nickname.contains(keyword)) {
            int index = nickname.indexOf(keyword);
            int length = keyword.length();
            Spanned string = Html.fromHtml(nickname.substring(0, index) + "<u><font " + "color=" + "#ec7f1e" +
                    ">" + nickname.substring(index, index + length)
                    + "</font></u>" + nickname.substring(index + length, nickname.length()));
            holder.name.setText(string);
        } else {
            holder.name.setNickText(userInfo.nick,userInfo.isVip());
        }
        // The avatar loads asynchronously with the application's shared display options.
        ImageLoader.getInstance().displayImage(userInfo.headImg, holder.head, HSingApplication.loginOptions);
        if (listener != null) {
            // The tag is the adapter position at bind time; onClick casts it back to int.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private static class FocusViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView head;
        public UserNickTextView name;

        public FocusViewHolder(View itemView) {
            super(itemView);
            head = (RoundImageView) itemView
                    .findViewById(R.id.focus_friend_item_head);
            name = (UserNickTextView) itemView
                    .findViewById(R.id.focus_friend_item_name);
        }
    }
}
