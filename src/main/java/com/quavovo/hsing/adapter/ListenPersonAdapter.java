/*
 * Binds listeners into RecyclerView cells through the LoadMoreAdapter base, each showing avatar,
 * nick and a relative listen time. Each cell is sized to a third of the screen width. The list is
 * kept here for binding and also handed to the base through setItems. A tap on a cell's root
 * reaches onClick, which reports the view id and cell position to the OnIntPairListener set
 * through setOnIntPairListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.utils.DateFormatUtils;

import java.util.ArrayList;

public class ListenPersonAdapter extends LoadMoreAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<ListenerItem> items4;
    private OnIntPairListener clickListener;
    private int screenWidth;
    private ForegroundColorSpan lightGraySpan = new ForegroundColorSpan(0xff999999);
    private ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff8022);

    public ListenPersonAdapter(Context context, ArrayList<ListenerItem> items) {
        this.context = context;
        this.items4 = items;

        setItems(items);
    }


    @Override
    protected int getItemType(int position) {
        // All cells share one layout, so every position reports type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_listen_person, parent, false);
        return new ListenPersonViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        ListenerItem item = items4.get(position);

        ListenPersonViewHolder viewHolder = (ListenPersonViewHolder) holder;
        ImageLoader.getInstance().displayImage(item.getUserinfo().headImg, viewHolder.avatarView,HSingApplication.loginOptions);
        viewHolder.nickView.setText(item.getUserinfo().nick);
        // The listen time is taken as seconds and scaled to milliseconds for formatting, e.g. 90
        // becomes 90000.
        viewHolder.timeView.setText(DateFormatUtils.formatRecentTimeOrJustNow(HSingApplication.getInstance(), Long.valueOf(item.getListen_time()) * 1000));

        // The screen width is read from the window manager on the first bind only and cached in
        // the field for later binds.
        if(screenWidth == 0){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
        // Each cell takes a third of the screen, e.g. 1080 pixels gives 360-pixel cells, and
        // requestLayout makes the changed width take effect.
        viewHolder.rootLayout.getLayoutParams().width = screenWidth / 3;
        viewHolder.rootLayout.requestLayout();
        viewHolder.rootLayout.setOnClickListener(this);
        // The position is stored under the root layout's own id, which is what lets onClick read
        // it back with v.getTag(v.getId()).
        viewHolder.rootLayout.setTag(R.id.total_llayout,position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.total_llayout:
                // clickListener must be set through setOnIntPairListener before any cell is tapped.
                clickListener.onIntPair(v.getId(), (Integer) v.getTag(v.getId()));
                break;
        }

    }

    public class ListenPersonViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        ImageView avatarView;
        TextView nickView;
        TextView timeView;

        public ListenPersonViewHolder(View itemView) {
            super(itemView);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.total_llayout);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }
    }

    public void setOnIntPairListener(OnIntPairListener clickListener) {
        this.clickListener = clickListener;
    }

}
