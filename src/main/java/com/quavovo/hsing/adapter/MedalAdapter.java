/*
 * Feeds an AdapterView with medal rows, reusing row views through a holder kept in each view's
 * tag. Owned medals show their validity date; the others show a detail button whose click reports
 * the button id and the row position to the OnIntPairListener passed in.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.utils.DateFormatUtils;

import java.util.ArrayList;

public class MedalAdapter extends BaseAdapter {
    private ArrayList<Medal> medals;
    private OnIntPairListener detailListener;

    public MedalAdapter(ArrayList<Medal> medals, OnIntPairListener listener) {
        super();
        this.medals = medals;
        this.detailListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return medals != null ? medals.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position at or past the end instead of throwing.
        return (medals != null && position < medals.size()) ? medals.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedalHolder holder = null;
        // A new row view is inflated and its children looked up once; a recycled view gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.medal_item, parent, false);
            holder = new MedalHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.medal_item_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.medal_item_icon);
            holder.detailButton = (Button) convertView.findViewById(R.id.medal_item_detail);
            holder.timeText = (TextView) convertView.findViewById(R.id.medal_item_time);
            convertView.setTag(holder);
        } else {
            holder = (MedalHolder) convertView.getTag();
        }

        Medal medal = medals.get(position);
        holder.nameText.setText(medal.mName);
        ImageLoader.getInstance().displayImage(medal.mUrl, holder.iconView, HSingApplication.medalOptions);

        if (medal.mHasOwn) {
            holder.detailButton.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            // Shown as the validity_date string, a colon, then mTo formatted by formatDotDate.
            holder.timeText.setText(HSingApplication.getInstance().getString(R.string.validity_date) + ":" + DateFormatUtils.formatDotDate(medal.mTo));
        } else {
            holder.detailButton.setVisibility(View.VISIBLE);
            // A fresh listener per bind carries this row's position, so a recycled view never
            // reports the position of the row it showed before.
            holder.detailButton.setOnClickListener(new DetailClickListener(position));
            holder.timeText.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class MedalHolder {
        TextView nameText;
        ImageView iconView;
        Button detailButton;
        TextView timeText;
    }

    /**
     * Reports the clicked view's id with the captured position; nothing happens when no listener
     * was given.
     */
    private class DetailClickListener implements View.OnClickListener {
        private int position;

        public DetailClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
            if (detailListener != null) {
                detailListener.onIntPair(v.getId(), position);
            }
        }
    }
}
