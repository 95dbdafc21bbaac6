/*
 * Shows a user's medals in a grid and switches between owned and not-owned medals with a
 * two-button segmented group placed in the top layout. The user id comes from the intent. Both
 * medal lists are taken from the intent when both are present; otherwise they are fetched through
 * MedalViews, which calls back onMedalsLoaded. refreshMedals copies whichever stored list the
 * showingOwned flag picks into displayedMedals, then updates the empty-state tip and the count in
 * the title. Tapping a medal's detail view opens a dialog with its description.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.MedalAdapter;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.MedalViews;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.SegmentedGroup;

import java.util.ArrayList;

/**
 *  勋章墙
 */
public class MedalActivity extends BasicActivity implements RadioGroup.OnCheckedChangeListener, OnIntPairListener, MedalViews.MedalListCallback {

    private FrameLayout topLayout;
    private SegmentedGroup segmentedGroup;
    private TextView titleView;

    private int userId;
    private GridView medalGrid;
    private LinearLayout tipLayout;
    private TextView tipText;
    private MedalAdapter medalAdapter;
    /**
     * The instance given to MedalAdapter; refreshMedals only clears and refills it and never
     * reassigns it.
     */
    private ArrayList<Medal> displayedMedals;
    /**
     * Chooses which stored list refreshMedals shows; it starts true to match the initially checked
     * button.
     */
    private boolean showingOwned = true;
    private LoadingDialog loadingDialog;
    private ArrayList<Medal> ownedMedals;
    private ArrayList<Medal> notOwnedMedals;
    ConfirmDialog detailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.madals_wall, backListener);
        loadingDialog = new LoadingDialog(this);
        userId = getIntent().getIntExtra("extra_uid", 0);
        // A missing uid extra reads as 0 and closes the page before any view is set up.
        if (userId == 0) {
            finish();
        } else {
            initViews();
            // data
            ArrayList<Medal> medalOwned = (ArrayList<Medal>) getIntent().getSerializableExtra("extra_medal_own");
            ArrayList<Medal> medalNotOwn = (ArrayList<Medal>) getIntent().getSerializableExtra("extra_medal_not_own");
            // Both lists must be present to skip the request; if only one is passed, both are
            // fetched again.
            if (medalOwned != null && medalNotOwn != null) {
                onMedalsLoaded(medalOwned,medalNotOwn);
            } else {
                requestMedals();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(detailDialog != null){
            detailDialog.dismiss();
            detailDialog=null;
        }
    }

    private void initViews() {
        initSegmentedGroup();
        topLayout = (FrameLayout) findViewById(R.id.activity_medal_top_layout);
        // The segmented group is built in code and centred in the top layout at wrap-content size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        segmentedGroup.setLayoutParams(params);
        topLayout.addView(segmentedGroup);
        titleView = (TextView) findViewById(R.id.include_title_tv);
        titleView.setText(R.string.medals_have);
        displayedMedals = new ArrayList<>();
        ownedMedals = new ArrayList<>();
        notOwnedMedals = new ArrayList<>();
        medalAdapter = new MedalAdapter(displayedMedals,this);
        medalGrid = (GridView) findViewById(R.id.activity_medal_gridview);
        medalGrid.setAdapter(medalAdapter);
        tipLayout = (LinearLayout) findViewById(R.id.activity_medal_tip_layout);
        tipText = (TextView) findViewById(R.id.activity_medal_tip_layout_tv);
    }

    private void initSegmentedGroup() {
        segmentedGroup = new SegmentedGroup(this);
        segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton haveButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item_medal, segmentedGroup, false);
        // Each button is 130 dp wide, converted to pixels for the layout params.
        haveButton.setLayoutParams(new RadioGroup.LayoutParams(DensityUtils.dpToPxLegacy(getApplicationContext(), 130.0F),
                RadioGroup.LayoutParams.WRAP_CONTENT));
        haveButton.setId(R.id.medals_have);
        haveButton.setText(R.string.medals_have);
        segmentedGroup.addView(haveButton);
        RadioButton notHaveButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item_medal, segmentedGroup, false);
        notHaveButton.setLayoutParams(new RadioGroup.LayoutParams(DensityUtils.dpToPxLegacy(getApplicationContext(), 130.0F),
                RadioGroup.LayoutParams.WRAP_CONTENT));
        notHaveButton.setId(R.id.medals_not_have);
        notHaveButton.setText(R.string.medals_not_have);
        segmentedGroup.addView(notHaveButton);
        // The owned button is checked before the listener is attached, so this initial check
        // triggers no onCheckedChanged call.
        segmentedGroup.check(R.id.medals_have);
        segmentedGroup.refreshChildren();
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    private void requestMedals() {
        MedalViews.fetchMedalList(userId,this);
    }

    private void refreshMedals() {
        if (medalAdapter != null) {
            displayedMedals.clear();
            if (showingOwned) {
                displayedMedals.addAll(ownedMedals);
            } else {
                displayedMedals.addAll(notOwnedMedals);
            }
            medalAdapter.notifyDataSetChanged();
        }
        // The grid and the tip layout are exclusive: an empty selection shows the tip layout
        // instead of an empty grid.
        if(displayedMedals != null && displayedMedals.size() != 0) {
            medalGrid.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        } else {
            medalGrid.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            // The title shows the selected list's size; five owned medals give the owned label
            // followed by " : 5".
            if (showingOwned && ownedMedals != null) {
                titleView.setText(getString(R.string.medals_have) + " : " + ownedMedals.size());
            }
            if (!showingOwned && notOwnedMedals != null) {
                titleView.setText(getString(R.string.medals_not_have) + " : " + notOwnedMedals.size());
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the owned button counts as not owned, and the tip text is swapped to
        // match before the grid refresh.
        if (checkedId == R.id.medals_have) {
            showingOwned = true;
            tipText.setText(R.string.no_own_medal_tip);
        } else {
            showingOwned = false;
            tipText.setText(R.string.no_not_own_medal_tip);
        }
        refreshMedals();
    }

    @Override
    public void onIntPair(int viewId, int value) {
        switch (viewId) {
            case R.id.medal_item_detail:
                // value is a position in displayedMedals, and positions past its end are ignored.
                if(displayedMedals !=null && value >= displayedMedals.size()){
                    break;
                }
                Medal medal = displayedMedals.get(value);
                // One dialog is reused for every medal and is reconfigured each time with a single
                // button and the medal's description.
                if(detailDialog == null){
                    detailDialog = new ConfirmDialog(this);
                }
                detailDialog.setSingleButton();
                detailDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.i_know),new MedalCancelListener(this));
                detailDialog.setMessage(medal.mDesc);
                detailDialog.show();
                break;
        }
    }

    @Override
    public void onMedalsLoaded(ArrayList<Medal> owned, ArrayList<Medal> notOwned) {
        // Nothing happens once the activity is finishing, so a late callback does not touch a
        // closing page. The incoming lists are copied into the existing lists, so refreshMedals
        // keeps reading the same instances.
        if (!isFinishing()) {
            loadingDialog.dismiss();
            if (ownedMedals != null) {
                ownedMedals.clear();
                ownedMedals.addAll(owned);
            }
            if (!isFinishing()) {
                if (ownedMedals != null) {
                    ownedMedals.clear();
                    ownedMedals.addAll(owned);
                }
                if (notOwnedMedals != null) {
                    notOwnedMedals.clear();
                    notOwnedMedals.addAll(notOwned);
                }
                refreshMedals();
            }
        }
    }
}
