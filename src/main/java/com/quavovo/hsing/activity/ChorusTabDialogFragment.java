/*
 * A full-window dialog fragment that shows two child fragments in one frame: the ordered-songs
 * list and the song tabs, switched by a segmented title in the toolbar. onCreate sets the style
 * and asks for menu callbacks, and onCreateView inflates the base layout. onActivityCreated then
 * runs initFragments, which builds the title, fits it into the toolbar with a back button that
 * dismisses the dialog, and adds both children with the song tabs hidden. Tab taps go through
 * onTabSelected, which hides one child and shows the other. selectedTabId makes a tap on the
 * current tab a no-op. onOrderSing, called back by the ordered fragment, moves to the song tabs.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.OrderedSongDialogFragment;
import com.quavovo.hsing.fragment.SongTabFragment;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.SegmentedTitleLayout;

import java.util.ArrayList;

public class ChorusTabDialogFragment extends DialogFragment implements OrderedSongDialogFragment.OnOrderSingListener,
        SegmentedTitleLayout.OnTabSelectedListener {
    private SegmentedTitleLayout titleLayout;
    private FragmentManager childFragmentManager;
    private OrderedSongDialogFragment orderedFragment;
    private SongTabFragment songListFragment;
    private int selectedTabId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for this fragment, and the group-0
        // hiding below would not happen.
        setHasOptionsMenu(true);
        // The dialog gets a theme with no title bar, so the toolbar in activity_base serves as its
        // header.
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.activity_base, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initFragments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The options menu is shared with the host activity and its fragments, so this hides every
        // group-0 item from any of them while the dialog is shown.
        menu.setGroupVisible(0, false);
    }

    /**
     * Needs getView() to be non-null, which is why it runs from onActivityCreated, after
     * onCreateView has returned the layout.
     */
    private void initFragments() {
        this.initTitleLayout();
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.tool_bar);
        // The host activity is cast to BasicActivity, so hosting this dialog in any other activity
        // throws ClassCastException.
        ToolbarUtils.setCustomTitleView(toolbar, (BasicActivity) getActivity(), this.titleLayout,
                this.getResources().getDrawable(R.drawable.selector_ab_back_btn), new DialogDismissListener(this));
        // onTabSelected uses this field without a null check, so tab events must not arrive before
        // initFragments has run.
        this.childFragmentManager = this.getChildFragmentManager();
        FragmentTransaction transaction = this.childFragmentManager.beginTransaction();
        this.orderedFragment = new OrderedSongDialogFragment();
        this.orderedFragment.setOrderListener(this);
        this.songListFragment = new SongTabFragment();
        // Both children are added up front, and the song tabs are hidden at once. A later switch
        // then only hides one child and shows the other. commitAllowingStateLoss lets this commit
        // even after the host has saved its state.
        transaction.add(R.id.frame_layout, this.orderedFragment);
        transaction.add(R.id.frame_layout, this.songListFragment);
        transaction.hide(this.songListFragment);
        transaction.show(this.orderedFragment).commitAllowingStateLoss();
    }

    private void initTitleLayout() {
        // Starts on the ordered tab to match the child shown in initFragments, so a first tap on
        // that tab changes nothing.
        this.selectedTabId = R.id.kroom_ordered;
        this.titleLayout = (SegmentedTitleLayout) LayoutInflater.from(this.getContext()).
                inflate(R.layout.segmented_title_layout, null, false);
        ArrayList<TitleLayoutModel> tabs = new ArrayList<>();
        tabs.add(new TitleLayoutModel(this.getString(R.string.kroom_ordered), R.id.kroom_ordered));
        tabs.add(new TitleLayoutModel(this.getString(R.string.kroom_songlist), R.id.kroom_songlist));
        this.titleLayout.setTitles(tabs, this);
        this.titleLayout.showTab(R.id.kroom_ordered);
    }

    @Override
    public void onTabSelected(int id) {
        // The transaction is opened before the checks. When the tapped tab is already selected, or
        // the id matches neither case, it is never committed.
        FragmentTransaction transaction = this.childFragmentManager.beginTransaction();
        switch (id) {
            case R.id.kroom_ordered:
                // Example: selectedTabId is kroom_songlist and ordered is tapped, so the song tabs
                // are hidden and the ordered list is shown. A second tap on ordered does nothing.
                if (this.selectedTabId != R.id.kroom_ordered) {
                    this.selectedTabId = R.id.kroom_ordered;
                    if (this.songListFragment != null) {
                        transaction.hide(this.songListFragment);
                    }

                    // The null and isAdded checks rebuild and attach the child if it has been
                    // lost, instead of calling show on a fragment the manager does not hold.
                    if (this.orderedFragment == null) {
                        this.orderedFragment = new OrderedSongDialogFragment();
                    }

                    if (!this.orderedFragment.isAdded()) {
                        transaction.add(R.id.frame_layout, this.orderedFragment);
                    }
                    transaction.show(this.orderedFragment).commitAllowingStateLoss();
                }
                break;
            case R.id.kroom_songlist:
                if (this.selectedTabId != R.id.kroom_songlist) {
                    this.selectedTabId = R.id.kroom_songlist;
                    if (this.orderedFragment != null) {
                        transaction.hide(this.orderedFragment);
                    }

                    if (this.songListFragment == null) {
                        this.songListFragment = new SongTabFragment();
                    }

                    if (!this.songListFragment.isAdded()) {
                        transaction.add(R.id.frame_layout, this.songListFragment);
                    }

                    transaction.show(this.songListFragment).commitAllowingStateLoss();
                }
        }

    }

    @Override
    public void onOrderSing() {
        // showTab moves the title's highlight and onTabSelected swaps the content. If showTab also
        // fires the listener, the selectedTabId check makes the second call a no-op.
        this.titleLayout.showTab(R.id.kroom_songlist);
        this.onTabSelected(R.id.kroom_songlist);
    }
}
