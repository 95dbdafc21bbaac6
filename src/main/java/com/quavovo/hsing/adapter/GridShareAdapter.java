/*
 * Fills a grid of share targets from two parallel arrays, with one label and one drawable resource
 * for each cell. The label array sets the cell count, so the icon array needs at least as many
 * entries. Cells are recycled with a holder kept in the view's tag.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;

public class GridShareAdapter extends BaseAdapter {
    private Context context;
    private int[] icons;
    private String[] labels;

    public GridShareAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count comes from labels alone, so an icons array shorter than labels fails at
        // getView for the extra positions.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        // A fresh view has its child lookups done once and cached in the tag; a recycled view
        // reuses them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_share, parent, false);
            holder = new GridItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.grid_item_share_iv);
            holder.label = (TextView) convertView.findViewById(R.id.grid_item_share_tv);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        holder.icon.setImageResource(icons[position]);
        holder.label.setText(labels[position]);
        return convertView;
    }

    static class GridItemHolder {
        ImageView icon;
        TextView label;
    }
}
