/*
 * Fills a RecyclerView with at most three song entries taken from the song list of the first
 * recommendation module, showing each singer's nickname, avatar, song name and chorus count. There
 * is one view type: every row inflates the same item layout into a holder that caches its child
 * views. Row clicks go through the adapter itself, which reads the row position back from the view
 * tag and passes it to the item listener set from outside.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;

import java.util.ArrayList;

public class GoodVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements android.view.View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public, and also settable through setListener; it must be set before rows are bound, because
     * binding only wires clicks when it is non-null.
     */
    public GoodVoicePastRankAdapter2.OnItemClickListener listener;
    /**
     * Only the element at index 0 is read, so the list must hold at least one module before the
     * adapter is queried.
     */
    private ArrayList<RecomModule> modules;

    public GoodVoiceAdapter(Context context, ArrayList<RecomModule> modules) {
        super();
        this.context = context;
        this.modules = modules;
        inflater = LayoutInflater.from(context);
    }

    public GoodVoiceViewHolder createGoodVoiceViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_in_goodvoice, parent, false);
        GoodVoiceViewHolder viewHolder = new GoodVoiceViewHolder(view);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createGoodVoiceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GoodVoiceViewHolder groupHolder = (GoodVoiceViewHolder) holder;
        // Each row maps to the song at the same position in the first module's list; the element
        // is cast to SongFriendsCircleItem, so the list must hold that type.
        SongFriendsCircleItem data = (SongFriendsCircleItem) modules.get(0).getSongList().get(position);
        groupHolder.nameText.setText(data.userNick);
        groupHolder.shadowLayout.setVisibility(View.VISIBLE);
        groupHolder.songNameText.setVisibility(View.VISIBLE);
        groupHolder.songNameText.setText(data.mSong.songName);
        groupHolder.chorusCountText.setText(String.format(context.getString(R.string.people_in_play), data.mChorusCount));
        ImageLoader.getInstance().displayImage(data.userAvatar, groupHolder.portraitView);
        groupHolder.tagIcon.setVisibility(View.GONE);
        if (listener != null) {
            // The position is stored as a tag so the shared onClick handler can recover it; rows
            // bound while the listener is null get no click handler from this adapter.
            groupHolder.itemView.setTag(position);
            groupHolder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // A null song list shows nothing; otherwise the count is capped at three, e.g. five songs
        // give 3 rows and two songs give 2.
        if ((modules.get(0).getSongList() == null)) {
            return 0;
        } else if (modules.get(0).getSongList().size() > 3) {
            return 3;
        } else {
            return modules.get(0).getSongList().size();
        }
    }

    public void setListener(GoodVoicePastRankAdapter2.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        listener.onItemClick(position);
    }

    public static class GoodVoiceViewHolder extends RecyclerView.ViewHolder {
        ImageView portraitView;
        TextView nameText;
        ImageView tagIcon;
        LinearLayout shadowLayout;
        TextView chorusCountText;
        TextView songNameText;

        public GoodVoiceViewHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.item_in_goodvoice_portrait);
            nameText = (TextView) itemView.findViewById(R.id.item_in_goodvoice_text);
            tagIcon = (ImageView) itemView.findViewById(R.id.goodvoice_tag);
            shadowLayout = (LinearLayout) itemView.findViewById(R.id.item_in_goodvoice_shadle);
            songNameText = (TextView) itemView.findViewById(R.id.item_in_module_songname);
            chorusCountText = (TextView) itemView.findViewById(R.id.item_in_module_num);
        }
    }
}
