/*
 * Shows user search results in a RecyclerView. Each row has an avatar, nick, zone, fans count and
 * an action button that either opens a chat or focuses the user. Row and button clicks queue the
 * row's position in pendingPositions. When a subscribed event arrives, onEvent takes the head of
 * that queue, updates that user's fansNum and refreshes every row. pause and resume decide whether
 * onEvent removes the head or only peeks at it, and release ends the subscription.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

public class SearchUserAdapter extends RecyclerView.Adapter implements EventDispatcher.EventListener {
    /**
     * The adapter owns this list: replaceUsers copies into it rather than keeping the caller's
     * list, and the click listeners read it by position at click time.
     */
    ArrayList<UserInfo> users;
    Context context;
    /**
     * A FIFO of clicked positions awaiting an event. Each onEvent while not paused consumes one,
     * so clicks and events pair up in order.
     */
    Queue<Integer> pendingPositions;
    int clickedPosition;
    private Drawable addFocusIcon;
    /**
     * While this is true, onEvent only peeks at the queue head and leaves it in place for resume
     * to drop.
     */
    private boolean paused = false;

    private OnDataChangedListener listener;

    public interface OnDataChangedListener{
        public void onDataChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((SearchUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SearchUserAdapter(Context context) {
        this.context = context;
        users = new ArrayList<UserInfo>();
        pendingPositions = new ArrayDeque<Integer>();
        // onEvent keeps receiving these four ids until release is called.
        EventDispatcher.getInstance().subscribe(this, 3104, 3103, 3203, 3105);

        addFocusIcon = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);

        // Bounds are set once here because setCompoundDrawables draws with the drawable's existing
        // bounds; the icon is an 11.67 dp square.
        addFocusIcon.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),11.67f),
                DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),11.67f)));
    }

    public void release() {
        EventDispatcher.getInstance().unsubscribe(this);
    }

    /**
     * The pending queue is cleared first, since its positions refer to the old list. The listener
     * is called without a null check, so setListener must run before the first call.
     */
    public void replaceUsers(ArrayList<UserInfo> users) {
        pendingPositions.clear();
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
        listener.onDataChanged();
    }

    public void pause() {
        paused = true;
    }

    /**
     * While paused, onEvent leaves the head in the queue, so resume drops one queued position, if
     * any, before rebinding every row.
     */
    public void resume() {
        if (paused) {
            if (pendingPositions != null && pendingPositions.peek() != null)
                pendingPositions.poll();
        }
        paused = false;
        notifyDataSetChanged();
    }

    public class SearchUserViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private GiftSenderView avatar;
        private UserNickTextView nickView;
        private TextView zoneView;
        private TextView fansView;
        private DrawableCenterTextView actionView;

        public SearchUserViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.search_userinfo_item_layout);
            avatar = (GiftSenderView) itemView.findViewById(R.id.search_userinfo_item_head_img);
            nickView = (UserNickTextView) itemView.findViewById(R.id.search_userinfo_item_name);
            zoneView = (TextView) itemView.findViewById(R.id.search_userinfo_item_zone);
            fansView = (TextView) itemView.findViewById(R.id.search_userinfo_item_fans);
            actionView = (DrawableCenterTextView) itemView.findViewById(R.id.search_userinfo_item_action_tv);

            // The position from the tag is fixed into both listeners, which look up the user at
            // that position only when clicked.
            final int position = (int) itemView.getTag();
            layout.setOnClickListener(new SearchUserItemClickListener(this, SearchUserAdapter.this, position));
            actionView.setOnClickListener(new SearchUserActionClickListener(this, SearchUserAdapter.this, position));
        }

        /**
         * Does nothing for a null user; otherwise it starts PrivateChatActivity with the user's
         * uid and nick as extras.
         */
        void openChat(UserInfo user) {
            if (user != null) {
                Intent intent = new Intent(context, PrivateChatActivity.class);
                intent.putExtra("opposite_uid", user.uid);
                intent.putExtra("opposite_nick", user.nick);
                ActivityNavigator.startActivitySafely(context, intent);
            }
        }
    }

    public SearchUserViewHolder inflateViewHolder(ViewGroup parent, int position) {
        //填充主item
        View view = LayoutInflater.from(context).inflate(R.layout.search_userinfo_item, parent, false);
        // This tag must be set before the holder is built, because the holder's constructor casts
        // it to int.
        view.setTag(position);

        return new SearchUserViewHolder(view);
    }

    public void bindUser(SearchUserViewHolder holder, int position) {
        bindUserInfo(holder, users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    // The view type is the position, which the holder reads back from the item's tag
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private void bindUserInfo(SearchUserViewHolder holder, final UserInfo info) {
        holder.avatar.setAvatarUrl(info.headImg);
        holder.nickView.setNickText(info.nick, info.isVip());
        // A missing zone, or the literal string "null", falls back to the first entry of the
        // taiwan_zone array.
        if (!TextUtils.isEmpty(info.zone) && !info.zone.equals("null"))
            holder.zoneView.setText(info.zone);
        else
            holder.zoneView.setText(context.getResources().getStringArray(R.array.taiwan_zone)[0]);
        // The label and number are joined directly: a fansNum of 25 is appended right after the
        // fans_num text.
        holder.fansView.setText(context.getString(R.string.fans_num) + info.fansNum);

        // The action button is hidden on the current user's own row.
        if (info.uid != HSingApplication.getInstance().getUid()) {
            holder.actionView.setVisibility(View.VISIBLE);
            // Each branch sets gravity, drawables, background and text colour, so a rebound row
            // never keeps the other state's look.
            if (FriendManager.getInstance().isFocused(info.uid)) {
                holder.actionView.setGravity(Gravity.CENTER);
                holder.actionView.setCompoundDrawables(null, null, null, null);
                holder.actionView.setText(R.string.send_message);
                holder.actionView.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
                holder.actionView.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                holder.actionView.setGravity(Gravity.CENTER_VERTICAL);
                holder.actionView.setCompoundDrawables(addFocusIcon,null,null,null);
                holder.actionView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(context, 4));
                holder.actionView.setText(R.string.add_focus);
                holder.actionView.setBackgroundResource(R.drawable.selector_orange_click_btn);
                holder.actionView.setTextColor(context.getResources().getColor(R.color.pure_white));
            }
        } else {
            holder.actionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // The context must be a BasicActivity. Events that arrive once it is finishing are ignored
        // and leave the queue untouched.
        if (((BasicActivity)context).isFinishing())
            return;

        if(pendingPositions.size()<1){
            return;
        }

        int tmpClickedPosition;
        // While paused, the head stays queued, so later events keep hitting the same row until
        // resume drops it.
        if (paused) {
            tmpClickedPosition = pendingPositions.peek();
        } else {
            tmpClickedPosition = pendingPositions.poll();
        }

        // A position past the end of the list is skipped; when not paused, it has already been
        // removed from the queue.
        if(tmpClickedPosition >= users.size())
            return;

        UserInfo info = users.get(tmpClickedPosition);
        switch (event.id) {
            case 3104:
                // If showErrorIfAny returns true, the method returns without refreshing; otherwise
                // 3104 falls through to the 3103 increment.
                if (event.showErrorIfAny())
                    return;
            case 3103:
                if (event.cacheHit)
                    info.fansNum++;
                break;
            // 3203 has no break. With cacheHit, fansNum is incremented and then overwritten by the
            // 3105 step: 10 becomes 11, then the response value.
            case 3203:
                if (event.cacheHit)
                    info.fansNum++;
            case 3105:
                if (event.cacheHit)
                    info.fansNum = (int) event.response;
                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }
}
