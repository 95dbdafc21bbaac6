/*
 * Binds listener rows for a RecyclerView through the LoadMoreAdapter base, each with avatar, nick,
 * a relative listen time and a description that ends in a song link. Row taps go to onClick, which
 * forwards the view id and row position to the OnIntPairListener. Touches on the description go to
 * a SpanTouchListener, which fires any clickable span under the finger. The list is kept for
 * binding and also passed to the base through setItems.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.views.LinkSpan;
import com.quavovo.hsing.views.RoundImageView;

import java.util.ArrayList;

public class ListenerAdapter extends LoadMoreAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<ListenerItem> items3;
    private OnIntPairListener clickListener;
    private ForegroundColorSpan lightGraySpan = new ForegroundColorSpan(0xff999999);
    private ForegroundColorSpan darkSpan = new ForegroundColorSpan(0xff35a2e7);

    public ListenerAdapter(Context context, ArrayList<ListenerItem> items) {
        this.context = context;
        this.items3 = items;

        setItems(items);
    }


    @Override
    protected int getItemType(int position) {
        // One row layout serves all positions, so the type is always 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_listeners, parent, false);
        return new ListenerViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        ListenerItem item = items3.get(position);

        ListenerViewHolder viewHolder = (ListenerViewHolder) holder;
        ImageLoader.getInstance().displayImage(item.getUserinfo().headImg, viewHolder.avatarView,HSingApplication.loginOptions);
        viewHolder.nickView.setText(item.getUserinfo().nick);
        // The listen time is in seconds and is multiplied by 1000 into milliseconds for the
        // formatter.
        viewHolder.timeView.setText(DateFormatUtils.formatRecentTimeOrJustNow(HSingApplication.getInstance(), Long.valueOf(item.getListen_time()) * 1000));

        // The description is a gray listener_your_work prefix followed by the song_called_s text.
        // That text is covered by a LinkSpan carrying the song id, so only the song part takes the
        // link span.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(HSingApplication.getInstance().getString(R.string.listener_your_work));
        // padLen marks where the prefix ends, e.g. a 6-character prefix gets gray over 0 to 6 and
        // the link span from 6 to the end.
        int padLen = builder.length();
        builder.setSpan(lightGraySpan, 0, padLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(String.format(HSingApplication.getInstance().getString(R.string.song_called_s), item.getSongname()));
        builder.setSpan(new LinkSpan(context, item.getSongid()), padLen, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.descView.setText(builder);

        viewHolder.rootLayout.setOnClickListener(this);
        // The position is stored under total_rlayout, the root's own id, so onClick can read it
        // with v.getTag(v.getId()).
        viewHolder.rootLayout.setTag(R.id.total_rlayout,position);
        // A fresh touch listener is attached on each bind. It consumes only touches that land on a
        // ClickableSpan and returns false for others.
        viewHolder.descView.setOnTouchListener(new SpanTouchListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.total_rlayout:
                // Reports the clicked view id and the row position. clickListener must be set
                // through setOnIntPairListener before any row is tapped.
                clickListener.onIntPair(v.getId(), (Integer) v.getTag(v.getId()));
                break;
        }

    }

    public class ListenerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        RoundImageView avatarView;
        TextView nickView;
        TextView timeView;
        TextView descView;
        View lineView;

        public ListenerViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.total_rlayout);

            avatarView = (RoundImageView) itemView.findViewById(R.id.item_avatar_riv);
            nickView = (TextView) itemView.findViewById(R.id.item_listener_nick_tv);
            timeView = (TextView) itemView.findViewById(R.id.item_listener_time_tv);
            descView = (TextView) itemView.findViewById(R.id.item_listener_desc);

            lineView = itemView.findViewById(R.id.line_view);
        }

    }

    public void setOnIntPairListener(OnIntPairListener clickListener) {
        this.clickListener = clickListener;
    }

}
