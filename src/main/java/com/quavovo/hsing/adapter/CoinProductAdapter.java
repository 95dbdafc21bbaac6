/*
 * Feeds a grid of coin products, one wallet_coin_include_grid cell per product, showing its name
 * and price. The inflater is created once from the constructor's context, and each cell caches its
 * two TextViews in a CoinViewHolder kept as the view tag.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.model.CoinProduct;

import java.util.ArrayList;

public class CoinProductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CoinProduct> products;
    private LayoutInflater inflater;

    public CoinProductAdapter(Context cxt, ArrayList<CoinProduct> products) {
        this.context = cxt;
        this.inflater = LayoutInflater.from(cxt);
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null product list counts as empty, so the grid shows no cells instead of throwing.
        return products != null ? products.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinViewHolder holder = null;

        // Only a fresh cell is inflated and wired up; a recycled one hands back its holder from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wallet_coin_include_grid, parent, false);
            holder = new CoinViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.coin_product_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.coin_product_price);
            convertView.setTag(holder);
        } else {
            holder = (CoinViewHolder) convertView.getTag();
        }

        CoinProduct product = products.get(position);

        // Both fields are written on every bind so a recycled cell never shows a previous
        // product's values.
        holder.nameView.setText(product.mProductName);
        holder.priceView.setText(product.mProductPrice);

        return convertView;
    }

    class CoinViewHolder {
        TextView nameView;
        TextView priceView;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }
}
