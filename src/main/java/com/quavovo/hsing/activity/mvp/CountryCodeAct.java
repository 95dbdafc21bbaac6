/*
 * Lets the user pick a country from the shared CountryManager: the cached list arrives through
 * loadCountryList and onCountriesLoaded, then the server's list through requestCountryList and
 * onCountriesUpdated, both filtered by TASK_PICK. The countries list backs the adapter and is
 * refilled in place. A row tap sends the chosen Country back to the caller and closes the screen.
 */
package com.quavovo.hsing.activity.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.adapter.CountryAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

/**
 * Country picker. Shows the cached country_list first, then the server's list. A tapped row is
 * returned with result code 2 and the Serializable extra "country".
 */
public class CountryCodeAct extends BasicActivity implements CountryManager.CountryListener, OnIntPairListener {

    /**
     * Tags this screen's requests on the shared manager, so callbacks for other task types are
     * ignored.
     */
    private static final int TASK_PICK = 1;

    /**
     * The adapter was built with this list, so it must be refilled in place; assigning a new list
     * would leave the adapter showing the old rows.
     */
    private final ArrayList<Country> countries = new ArrayList<>();
    private CountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.please_select_country_zone, backListener);
        ListView listView = (ListView) findViewById(R.id.country_code_lv);
        adapter = new CountryAdapter(this, countries, this);
        listView.setAdapter(adapter);
        // Registered before the load starts, so a callback fired from within loadCountryList still
        // reaches this screen.
        CountryManager.getInstance().addListener(this);
        CountryManager.getInstance().loadCountryList(TASK_PICK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the singleton would keep calling back into the finished screen; the loading
        // dialog is closed so it does not outlive the activity.
        CountryManager.getInstance().removeListener(this);
        LoadingDialog2.dismiss();
    }

    private void showCountries(ArrayList<Country> list) {
        countries.clear();
        countries.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCountriesLoaded(boolean isLocal, ArrayList<Country> countryList, int taskType) {
        if (taskType != TASK_PICK) return;
        if (isLocal) {
            showCountries(countryList);
        }
        // The server's list always follows, so a cached list is refreshed.
        if (NetworkUtils.isNetworkConnected()) {
            // The spinner is shown only for a non-local result; with a cached list on screen the
            // refresh runs silently.
            if (!isLocal) LoadingDialog2.show(this, R.string.loading);
            CountryManager.getInstance().requestCountryList(TASK_PICK);
        } else if (!isLocal) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    public void onCountriesUpdated(boolean isSuccess, ArrayList<Country> countryList, int taskType) {
        if (taskType != TASK_PICK || isFinishing()) return;
        LoadingDialog2.dismiss();
        // A failed or empty server answer keeps what is shown; the failure toast appears only when
        // nothing is listed, e.g. offline with no cache.
        if (isSuccess && !countryList.isEmpty()) {
            showCountries(countryList);
        } else if (countries.isEmpty()) {
            ToastUtils.show(HSingApplication.getInstance(), R.string.load_fail);
        }
    }

    /**
     * CountryAdapter reports a row tap as (view id, position).
     */
    @Override
    public void onIntPair(int viewId, int position) {
        Intent intent = new Intent();
        // position indexes countries directly; viewId is not used.
        intent.putExtra("country", countries.get(position));
        setResult(2, intent);
        finish();
    }
}
