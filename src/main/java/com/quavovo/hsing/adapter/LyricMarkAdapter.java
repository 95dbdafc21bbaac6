/*
 * Shows lyric lines as RecyclerView rows, colouring each by its type and highlighting selected
 * ones. The adapter is its own click listener: each bound row stores its position as a tag, and a
 * tap forwards the view and that position to the OnViewPositionListener given at construction.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnViewPositionListener;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.views.StrokeTextView;

import java.util.List;

public class LyricMarkAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    private List<LyricObject> lyrics;
    private Context context;
    private OnViewPositionListener listener;

    public LyricMarkAdapter(Context context, List<LyricObject> objects, OnViewPositionListener l) {
        this.context = context;
        this.lyrics = objects;
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return lyrics == null ? 0 : lyrics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindLyric((LyricMarkHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    public void bindLyric(LyricMarkHolder holder, int position) {
        LyricObject object = lyrics.get(position);
        // Type 1 lines are red, type 3 use the multiple_2 colour, and any other type is white.
        switch (object.mType) {
            case 1:
                holder.lyricText.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.red));
                break;
            case 3:
                holder.lyricText.setTextColor(context.getResources().getColor(R.color.multiple_2));
                break;
            default:
                holder.lyricText.setTextColor(Color.WHITE);
                break;
        }

        holder.lyricText.setText(object.lrc);
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(this);
        // Selected lines get a translucent white background; others have it cleared so a reused
        // row does not keep an earlier highlight.
        if (object.mIsSelected) {
            holder.rootView.setBackgroundColor(0x1affffff);
        } else {
            holder.rootView.setBackgroundDrawable(null);
        }
    }

    public LyricMarkHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lyric_mark, parent, false);
        return new LyricMarkHolder(view, listener);
    }


    public static class LyricMarkHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public StrokeTextView lyricText;

        public LyricMarkHolder(View itemView, OnViewPositionListener l) {
            super(itemView);
            rootView = itemView;
            lyricText = (StrokeTextView) rootView.findViewById(R.id.item_lyric_mark_tv);
            // The stroke colour is set once per holder, as it is the same for every line.
            lyricText.setStrokeColor(HSingApplication.getInstance().getResources().getColor(R.color.font_black));


        }

    }

    @Override
    public void onClick(View v) {
        // The tag is the position written in bindLyric, so it reflects the row as last bound.
        int position = (int) v.getTag();
        listener.onViewPosition(v, position);
    }
}
