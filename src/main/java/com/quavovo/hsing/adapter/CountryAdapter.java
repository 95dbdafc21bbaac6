/*
 * Lists countries, one list_item_country_code row per Country showing its name and its formatted
 * code. Rows keep their views in a CountryViewHolder tag. Tapping a row sends the row layout's id
 * and the row position to the OnIntPairListener, using the same tag-and-switch pattern as the clan
 * list.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Country;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter implements View.OnClickListener
{
    private Context context;
    private ArrayList<Country> countries;
    private OnIntPairListener listener;

    public CountryAdapter(Context cxt, ArrayList<Country> countries, OnIntPairListener listener)
    {
        this.context = cxt;
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public Object getItem(int position)
    {
        return countries.get(position);
    }

    @Override
    public long getItemId(int id)
    {
        return id;
    }

    @Override
    public int getCount()
    {
        // The list must not be null; the count is read from it directly.
        return countries.size();
    }

    public static class CountryViewHolder
    {
        RelativeLayout layout;
        TextView nameView;
        TextView codeView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        CountryViewHolder holder;
        if (view == null)
        {
            // Inflates through the application instance rather than the parent's context, and only
            // when no recycled row is passed in.
            LayoutInflater inflater = LayoutInflater.from(HSingApplication.getInstance());
            view = inflater.inflate(R.layout.list_item_country_code, parent, false);
            holder = new CountryViewHolder();
            holder.layout = (RelativeLayout) view.findViewById(R.id.item_country_total_layout);
            holder.nameView = (TextView) view.findViewById(R.id.country_name_tv);
            holder.codeView = (TextView) view.findViewById(R.id.country_code_tv);
            view.setTag(holder);
        } else
        {
            holder = (CountryViewHolder) view.getTag();
        }

        Country country = countries.get(position);
        // The click listener and position tag are reset on each bind because a recycled row can
        // stand for a different position.
        holder.layout.setOnClickListener(this);
        holder.layout.setTag(R.id.item_country_total_layout, position);
        holder.nameView.setText(country.name);
        // The country's code is passed as the only argument to the country_code_simple_s format
        // string.
        holder.codeView.setText(String.format(HSingApplication.getInstance().getString(R.string.country_code_simple_s), country.code));

        return view;
    }

    @Override
    public void onClick(View view)
    {
        // A tap on the row layout reads the position from the tag keyed by the layout id and
        // forwards (layout id, position); any other view id falls back to the view's unkeyed tag.
        switch (view.getId())
        {
            case R.id.item_country_total_layout:
                listener.onIntPair(view.getId(), (Integer) view.getTag(R.id.item_country_total_layout));
                break;
            default:
                listener.onIntPair(view.getId(), (Integer) view.getTag());
                break;
        }
    }
}
