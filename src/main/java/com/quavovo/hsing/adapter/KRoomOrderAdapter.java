/*
 * Shows a room's song queue as a numbered list, looking up each entry's singer through the native
 * room lookup to get the avatar and nickname. A frame animation starts on the first row only. Only
 * entries owned by the logged-in user show a cancel icon. Tapping the cancel area opens a
 * confirmation dialog; its confirm button records the entry's id in pendingRemoveId and removes
 * the entry through the native queue.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.KRoomJNI;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.RoundImageView;

import java.util.List;

public class KRoomOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Taken from the parent in onCreateViewHolder, so showDeleteDialog needs at least one holder
     * to have been created.
     */
    Context context;
    /**
     * Holds the animation of the most recently bound first row.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Id of the entry whose removal was last confirmed, or -1 until a removal is confirmed;
     * RemoveOrderListener writes it.
     */
    int pendingRemoveId = -1;

    List<KMicItem> items;

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView numText;
        private RoundImageView portraitView;
        private TextView songNameText;
        private TextView nickText;
        private ImageView cancelIcon;
        private View cancelLayout;
        private ImageView animIcon;

        public OrderViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.order_num_tv);
            portraitView = (RoundImageView) itemView.findViewById(R.id.order_portrait_iv);
            songNameText = (TextView) itemView.findViewById(R.id.order_song_name_tv);
            nickText = (TextView) itemView.findViewById(R.id.order_user_name_tv);
            cancelLayout = itemView.findViewById(R.id.cancel_layout);
            cancelIcon = (ImageView) itemView.findViewById(R.id.cancel_order);
            animIcon = (ImageView) itemView.findViewById(R.id.sing_anim_iv);
        }
    }

    public KRoomOrderAdapter(List<KMicItem> data) {
        items = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        OrderViewHolder holder = null;
        View view = LayoutInflater.from(context).inflate(R.layout.kroom_orderd_item, parent, false);
        holder = new OrderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KMicItem item = items.get(position);
        if(null == item) {
            return;
        }
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        // Numbers are 1-based, so position 0 shows 1.
        viewHolder.numText.setText(String.valueOf(position + 1));

        KRoomUserInfo roomUser = KRoomJNI.getRoomUser(item.getUid());
        // The avatar loads only when the user has properties; otherwise any pending load is
        // cancelled and the image cleared, so a recycled holder does not keep another user's
        // avatar.
        if(roomUser.getPropers() != null) {
            ImageLoader.getInstance().displayImage(roomUser.getAvatar(), viewHolder.portraitView,
                    HSingApplication.loginOptions);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.portraitView);
            viewHolder.portraitView.setImageDrawable(null);
        }
        viewHolder.songNameText.setText(item.getSongName());
        viewHolder.nickText.setText(roomUser.getNick());
        viewHolder.cancelLayout.setVisibility(View.VISIBLE);
        // Both images are cleared first because holders are recycled and may still show a previous
        // row's icon.
        viewHolder.cancelIcon.setImageBitmap(null);
        viewHolder.animIcon.setImageBitmap(null);
        if(position == 0) {
            viewHolder.animIcon.setBackgroundResource(R.drawable.kroom_sing_animation);
            animationDrawable = (AnimationDrawable) viewHolder.animIcon.getBackground();
            animationDrawable.start();
        } else {
            // Resource 0 removes the background, so only row 0 shows the animation.
            viewHolder.animIcon.setBackgroundResource(0);
        }
        if(item.getUid() == HSingApplication.getInstance().getUid()) {
            viewHolder.cancelIcon.setImageBitmap(BitmapUtils.decodeResourceStream(context.getResources(), R.drawable.kroom_cancel, null));
        }
        else {
            viewHolder.cancelLayout.setVisibility(View.INVISIBLE);
        }

        // The position tag tells OrderItemClickListener which entry to offer for deletion; a new
        // listener is created on every bind.
        viewHolder.cancelLayout.setTag(position);
        viewHolder.cancelLayout.setOnClickListener(new OrderItemClickListener(this));
    }

    /**
     * 显示删除点歌的dialog
     */
    final void showDeleteDialog(int position) {
        // The cancel button only dismisses the dialog; the ok button captures the position, so the
        // entry at that index is removed on confirm.
        ConfirmDialog cfd = new ConfirmDialog(context);
        cfd.setMessage(R.string.delete_my_sing_order);
        cfd.setNegativeButton(context.getString(R.string.cancel), new DismissDialogListener(this));
        cfd.setPositiveButton(context.getString(R.string.ok), new RemoveOrderListener(this, position));
        cfd.show();
    }

    public int getPendingRemoveId() {
        return pendingRemoveId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
