/*
 * Shows the selectable zones in two grids and returns the tapped one to the caller as result code
 * 2 under the extra "zone_data". The list is first filled from the cached zones (event 1), then
 * refreshed from the network (event 2) when a connection exists. Both callbacks replace the shared
 * `zones` list and redraw it, with `twZoneCount` deciding which entries go to which grid. The name
 * passed in as "extra_name" marks the zone that starts out highlighted. The activity is a
 * `ZoneManager` listener from `onCreate` until `onDestroy`, so callbacks only arrive while it is
 * alive.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ZoneManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

/**
 * 选择地区
 */
public class SelectZoneActivity2 extends BasicActivity implements
        View.OnClickListener
, AdapterView.OnItemClickListener, ZoneManager.ZoneListener{
    /**
     * Backing list for both grids; each zone button's view id is its index here, which is how
     * clicks map back to a `Zone`.
     */
    private ArrayList<Zone> zones;
    private GridLayout twGrid;
    private GridLayout otherGrid;
    /**
     * Number of leading entries in `zones` placed in `twGrid`; the rest go to `otherGrid`.
     */
    private int twZoneCount;
    private int zoneTotal;
    private NoDataView2 failView;
    private String selectedName;
    /**
     * Index of the currently checked zone, or -1 before any match or tap; `setSelectedIndex` uses
     * it to clear the previous `mIsCheck`.
     */
    private int selectedIndex = -1;
    /**
     * Result of the cached load, checked after the network fetch so the fail view appears only
     * when both loads failed.
     */
    private boolean lastLoadOk;
    private View selectedView;
    private LoadingTextView loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_zone);
        selectedName = getIntent().getStringExtra("extra_name");
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.select_zone, backListener);
        // Registered before `loadZones` so the cached-load callback cannot arrive before this
        // activity is listening.
        ZoneManager.getInstance().addListener(this);
        initViews();
        setListeners();
        loadZones();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZoneManager.getInstance().removeListener(this);
    }

    private void initViews() {
        zones = new ArrayList<>();
        twGrid = (GridLayout)findViewById(R.id.activity_select_zone_grid_tw);
        otherGrid = (GridLayout)findViewById(R.id.activity_select_zone_grid_other);
        failView = (NoDataView2) findViewById(R.id.load_fail_view);
        loadingView = (LoadingTextView) findViewById(R.id.loading_view);
    }

    private void setListeners() {
        failView.setOnClickListener(this);
    }




    /**
     * Rebuilds both grids from scratch; an empty list leaves them untouched. For example, with 10
     * zones and `twZoneCount` 3, indices 0–2 go to `twGrid` and 3–9 to `otherGrid`, each button
     * keeping its list index as id. Sizes are converted from dp to px once per render and shared
     * by every button.
     */
    private void renderZones() {
        if (this.zones != null && this.zones.size() > 0) {
            final float btnWidth = 97.33f;
            final int btnWidthPx = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),btnWidth);
            final int btnHeightPx = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),35.33f);
            final int horMarginPx = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),7.0f);
            final int verMarginPx = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),3.0f);
            // Existing buttons are removed first, since this runs again when the network list
            // replaces the cached one.
            twGrid.removeAllViews();
            for (int index=0; index<twZoneCount; ++index) {
                Zone zone = this.zones.get(index);
                final TextView btn = createZoneView(zone, index);
                markSelectedView(zone, btn);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = btnWidthPx;
                lp.height = btnHeightPx;
                lp.setMargins(horMarginPx, verMarginPx, horMarginPx, verMarginPx);
                twGrid.addView(btn, lp);
            }
            otherGrid.removeAllViews();
            for (int index=twZoneCount; index<this.zones.size(); ++index) {
                Zone zone = this.zones.get(index);
                final TextView btn = createZoneView(zone, index);
                markSelectedView(zone, btn);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = btnWidthPx;
                lp.height = btnHeightPx;
                lp.setMargins(horMarginPx, verMarginPx, horMarginPx, verMarginPx);
                otherGrid.addView(btn,lp);
            }
        }
    }

    /**
     * Keeps a reference to the button whose name matches the preselected name so `onClick` can
     * reset its background later; with duplicate names, the last match wins.
     */
    private void markSelectedView(Zone zone, TextView btn) {
        // `zone.name` must be non-null, because `equals` is called on it.
        if (zone.name.equals(selectedName)) {
            selectedView = btn;
            selectedView.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
        }
    }


    private TextView createZoneView(Zone zone, int index) {
        TextView btn = new TextView(this);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(getResources().getColor(R.color.font_black));
        btn.setText(zone.name);
        if (zone.name.equals(selectedName)) {
            // Records the preselected zone's index so a later tap can clear its `mIsCheck` flag.
            selectedIndex = index;
            btn.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
        } else {
            btn.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
        }
        btn.setTextSize(13.33f);
        btn.setOnClickListener(this);
        // The id doubles as the index into `zones`, which `onClick` reads back with `getId()`.
        btn.setId(index);
        return btn;
    }

    /**
     * Hides any earlier failure view, then asks for the cached list tagged with event 1; the
     * answer arrives in `onZoneListLoaded`.
     */
    private void loadZones() {

        hideEmptyView();
        LoadingDialog2.show(this, R.string.loading);
        ZoneManager.getInstance().loadCachedZones(1);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelectedIndex(position,true);
    }

    /**
     * Moves the checked flag: it clears the old zone's `mIsCheck` (if one was set), then sets it
     * on `position`, so at most one zone is flagged at a time.
     */
    private void setSelectedIndex(int position, boolean checked) {
        if (selectedIndex >= 0) {
            zones.get(selectedIndex).mIsCheck = false;
        }
        selectedIndex = position;
        zones.get(position).mIsCheck = true;
    }


    @Override
    public void onClick(View v) {
        // Any view id other than the retry root is treated as a zone index.
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                loadZones();
                break;
            default:
                // Restores the old highlight before marking the tapped view, so only one button
                // shows as pressed.
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
                }
                v.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
                setSelectedIndex(v.getId(), true);
                selectedView = v;
                returnSelectedZone();
                break;
        }
    }

    /**
     * Sends the zone back on the launching intent itself, so the caller also gets its own
     * "extra_name" extra back. `SetBriefInfoActivity2` reads it as a Serializable under the
     * request code it used.
     */
    private void returnSelectedZone() {
        Zone z = zones.get(selectedIndex);
        Intent data = getIntent();
        data.putExtra("zone_data",z);
        setResult(2,data);
        finish();
    }





    /**
     * Only results tagged with event 1 update the list. Whatever the outcome, a network refresh
     * tagged 2 follows when connected; offline, only a toast is shown and no second request is
     * made.
     */
    @Override
    public void onZoneListLoaded(boolean result, ArrayList<Zone> zones, int twZoneCount, int zoneTotal, int eventId) {
        LoadingDialog2.dismiss();
        lastLoadOk = result;
        if (result && eventId == 1) {
            this.zones.clear();
            this.zones.addAll(zones);
            this.twZoneCount = twZoneCount;
            this.zoneTotal = zoneTotal;
            renderZones();
        }

        if (NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.show(this, R.string.loading);
            ZoneManager.getInstance().requestZoneList(2);

        } else {
            ToastUtils.show(HSingApplication.getInstance(),R.string.net_is_invalid_tip);
        }

    }

    private boolean loadSucceeded;
    @Override
    public void onZoneListFetched(boolean result, ArrayList<Zone> zones, int twZoneCount, int zoneTotal, int eventId) {
        LoadingDialog2.dismiss();
        loadSucceeded = result;
        if (result && eventId == 2) {
            this.zones.clear();
            this.zones.addAll(zones);
            this.twZoneCount = twZoneCount;
            this.zoneTotal = zoneTotal;
            renderZones();
        }else if (!lastLoadOk) {
            showEmptyView();
        }
    }


    /**
     * The visibility checks skip redundant `setVisibility` calls; a null `failView` is ignored.
     */
    private void showEmptyView() {
        if (failView != null && failView.getVisibility() != View.VISIBLE) {
            failView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (failView != null && failView.getVisibility() != View.GONE) {
            failView.setVisibility(View.GONE);
        }
    }
}
