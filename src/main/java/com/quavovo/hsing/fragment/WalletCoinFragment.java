/*
 * Lists coin products for a host activity that must implement CoinSelectionListener. The fragment
 * loads nothing itself: it shows a spinner on creation, and the host drives the view through
 * showLoading and showCoins. Item taps and retry taps are forwarded to the host through the
 * listener, which is set in onAttach and cleared in onDetach.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.CoinProductAdapter;
import com.quavovo.hsing.model.CoinProduct;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class WalletCoinFragment extends Fragment implements AdapterView.OnItemClickListener
{

    private ListView coinListView;
    private CoinProductAdapter adapter;
    /**
     * Backing list of the adapter; showCoins refills it in place.
     */
    private ArrayList<CoinProduct> coins = new ArrayList<CoinProduct>();
    public CoinSelectionListener listener;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that does not implement CoinSelectionListener fails here with a
        // ClassCastException.
        listener = (CoinSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wallet_coin,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        coinListView = (ListView) getView().findViewById(R.id.coin_grid_view);
        adapter = new CoinProductAdapter(getActivity(),coins);
        coinListView.setAdapter(adapter);
        coinListView.setOnItemClickListener(this);
        loadingView = (LoadingDialogView) getView().findViewById(R.id.wallet_loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();

    }

    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }

    public void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }


    public void showCoins(
            ArrayList<CoinProduct> coins)
    {

        noDataView.hide();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        // A null or empty list shows load-failed with a retry click and keeps the previous rows in
        // the adapter. A non-empty list replaces the rows.
        if (coins != null && coins.size() > 0)
        {

            this.coins.clear();
            this.coins.addAll(coins);
            adapter.notifyDataSetChanged();

        }
        else
        {
            //如果加载不了数据会显示重新加载
            noDataView.showLoadFailed();

            // A new retry listener is set on each failure.
            noDataView.setOnClickListener(new CoinRetryListener(this));


        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        if (listener != null)
        {
            // pos indexes coins directly, because the adapter is built on that same list.
            listener.onCoinSelected(coins.get(pos).mProductId);

        }
    }

    /**
     * Implemented by the host activity. onCoinSelected receives the tapped row's product id.
     */
    public interface CoinSelectionListener
    {
        void onCoinSelected(String productId);
        void onRetry();

    }
}
