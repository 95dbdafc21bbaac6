/*
 * Lists search strings in one of two modes fixed at construction. Mode 1 shows each string without
 * its icon, shifted by a left margin. Mode 2 shows the strings in reverse order, each with an
 * icon, followed by a centred clear-history row. Any other mode inflates rows but binds nothing to
 * them.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.DensityUtils;

public class HotSearchAdapter extends BaseAdapter{

    private int mode;
    /**
     * A null array makes getCount report no rows. setItems swaps the array without notifying, so
     * the caller must call notifyDataSetChanged afterwards.
     */
    private String[] items;

    public HotSearchAdapter(String[] items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    public void setItems(String[] items){
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null){
            // history mode has an extra "clear history" row at the end
            if (mode == 2)
                return items.length + 1;
            else
                return items.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_search_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.search_iv);
            holder.label = (TextView) convertView.findViewById(R.id.search_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Mode 1 hides the icon and moves the label right by 11.33 dp, converted to pixels and
        // written into the label's existing layout params.
        if (mode == 1) {
            holder.icon.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) holder.label.getLayoutParams()).leftMargin = DensityUtils.dpToPxLegacy(parent.getContext(), 11.33f);
            holder.label.setText(items[position]);
        } else if (mode == 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.label.getLayoutParams();
            // A position equal to items.length is the extra row that getCount adds in this mode.
            if (position == items.length) {
                holder.icon.setVisibility(View.GONE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.label.setTextColor(parent.getResources().getColor(R.color.orange));
                holder.label.setTextSize(13.33f);
                holder.label.setText(parent.getResources().getString(R.string.clear_search_history));
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                // Passing 0 removes any centring rule a recycled clear-history row left on the
                // label; text colour and size are reset for the same reason.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                holder.label.setTextColor(parent.getResources().getColor(R.color.black));
                holder.label.setTextSize(15.33f);
                // Rows run in reverse: with three items, position 0 shows items[2] and position 2
                // shows items[0].
                position = items.length - 1 - position;
                holder.label.setText(items[position]);
            }
        }

        return convertView;
    }

    class ViewHolder{
        ImageView icon;
        TextView label;
    }
}
