/*
 * Builds a horizontal row of tabs from a TabAdapter, where each tab is a label with an optional
 * top icon and a hidden unread dot. setAdapter stores the adapter and calls refreshTabs, which
 * removes and recreates every tab. The per-position setters then index into that child list, so
 * they need a position below the current tab count. All tab clicks go through one
 * BottomTabClickListener built with this view, and after each rebuild a BottomTabSelectRunnable
 * built with this view is posted. Tabs share one fixed width, and a gap is left before the third
 * tab.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.DensityUtils;

public class BottomTab extends RelativeLayout {

    public static interface OnTabClickListener {
        public void onTabClick(int index);
    }

    private static final CharSequence emptyTitle = "";

    private final LinearLayout tabLayout;
    /**
     * Computed once, at class initialisation, from the application's screen width: a 106.66dp gap
     * is taken off and the rest is split four ways. For example, a 1080px screen at density 3
     * gives (1080 - about 320) / 4, which is about 190px per tab.
     */
    private static final int tabWidth = (DensityUtils.getScreenWidthLegacy(HSingApplication.getInstance())
            - DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 106.66f)) / 4;

    private TabAdapter adapter;
    OnTabClickListener tabClickListener;

    /**
     * Index of the selected tab, or -1 when setCurrentItem ran before the adapter was ready.
     */
    int selectedIndex;

    public static interface TabAdapter {
        public int getCount2();
        public CharSequence getTitle(int position);
        public int getIconRes(int position);
        public boolean isReady();
    }

    /**
     * One listener is shared by every tab, and each TabItem carries its own tabIndex.
     */
    private final View.OnClickListener itemClickListener = new BottomTabClickListener(this);

    public BottomTab(Context context) {
        this(context, null);
    }

    /**
     * Disables every tab now in the bar. enableTabs below is the counterpart.
     */
    public void disableTabs(int index) {
        int childCount = tabLayout.getChildCount();
        for (int i=0;i<childCount;i++) {
            tabLayout.getChildAt(i).setEnabled(false);
        }
    }

    public void enableTabs(int index) {
        int childCount = tabLayout.getChildCount();
        for (int i=0;i<childCount;i++) {
            tabLayout.getChildAt(i).setEnabled(true);
        }
    }

    public BottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row spans the full width, at a height taken from the height_140px dimension.
        int height = context.getResources().getDimensionPixelSize(R.dimen.height_140px);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setId(R.id.tab_layout_id);

        LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                height);
        addView(tabLayout, itemParams);
    }

    /**
     * Creates one tab and stores its position as tabIndex. A zero iconRes means no icon; any other
     * value is drawn above the label.
     */
    private void addTab(int position, CharSequence text, int iconRes) {
        TabItem tabItem = new TabItem(getContext());
        tabItem.tabIndex = position;
        tabItem.setFocusable(true);
        tabItem.setOnClickListener(itemClickListener);
        tabItem.setLabel(text);
        if (iconRes != 0) {
            tabItem.setIcons(0, iconRes, 0, 0);
        }
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(tabWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // leave room for the centre button before the third tab
        if (position == 2) {
            itemParams.leftMargin = DensityUtils.dpToPxLegacy(getContext(), 106.66f);
        }else {
            itemParams.leftMargin = 0;
        }

        tabLayout.addView(tabItem, itemParams);
    }

    /**
     * Needs an adapter. It rebuilds every tab from scratch, so any label, liked or unread state
     * set earlier through the per-position setters is lost.
     */
    public void refreshTabs() {
        tabLayout.removeAllViews();

        TabAdapter localAdapter = adapter;
        final int count = localAdapter.getCount2();
        for (int i = 0; i < count; i++) {
            CharSequence title = localAdapter.getTitle(i);
            if (title == null) {
                title = emptyTitle;
            }
            addTab(i, title, localAdapter.getIconRes(i));
        }

        // Pulls a too-large selection back to the last tab. For example, with 4 tabs a
        // selectedIndex of 5 becomes 3.
        if (selectedIndex > count) {
            selectedIndex = count - 1;
        }
        requestLayout();
        // Posted so it runs on the UI thread after this rebuild has finished.
        post(new BottomTabSelectRunnable(this));
    }

    /**
     * The selection changes only when the adapter reports ready. In that case the child at item is
     * marked selected and all others are cleared, so an out-of-range item leaves no tab selected.
     * Otherwise selectedIndex becomes -1 and the tabs keep their state.
     */
    public void setCurrentItem(int item) {
        if (adapter.isReady()) {
            selectedIndex = item;
            int childCount = tabLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = tabLayout.getChildAt(i);
                child.setSelected(i == item);
            }
        } else {
            selectedIndex = -1;
        }
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        refreshTabs();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    public void setUnreadDot(boolean show, int position) {
        // position must name an existing tab, since getChildAt returns null beyond the child
        // count.
        TabItem item = (TabItem) tabLayout.getChildAt(position);
        item.setUnreadVisible(show);
    }

    /**
     * Switches the label between the two like strings and sets the activated state to match. The
     * label mirrors that state through duplicated parent state.
     */
    public void setLiked(boolean like, int position) {
        TabItem item = (TabItem) tabLayout.getChildAt(position);
        if (like) {
            String likeString = getContext().getString(R.string.friends_song_menu_has_good);
            item.setLabel(likeString);
            item.setActivated(true);
        } else {
            String likeString = getContext().getString(R.string.friends_song_menu_good);
            item.setLabel(likeString);
            item.setActivated(false);
        }
    }

    public void setTabText(int position, String text) {
        TabItem item = (TabItem) tabLayout.getChildAt(position);
        item.setLabel(text);
    }

    /**
     * A single tab, with its label at the bottom centre and the unread dot pinned to the label's
     * top right corner.
     */
    class TabItem extends RelativeLayout {
        private TextView label;
        private int tabIndex;

        private ImageView unreadDot;
        public TabItem(Context context) {
            super(context);
            label = new TextView(getContext());

            label.setId(R.id.tab_layout_text_id);
            LayoutParams itemParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            itemParams.setMargins(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen._6px));
            // Lets the label's text and icon drawables follow the tab's pressed, selected,
            // activated and enabled states.
            label.setDuplicateParentStateEnabled(true);
            label.setTextAppearance(getContext(), R.style.BottomTabTextStyle);
            label.setCompoundDrawablePadding(getResources().getDimensionPixelSize(
                    R.dimen.padding_9px));
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(label, itemParams);

            unreadDot = new ImageView(getContext());
            LayoutParams dotParams = new LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen._16px), getResources()
                    .getDimensionPixelSize(R.dimen._16px));
            dotParams.addRule(RelativeLayout.ALIGN_RIGHT, label.getId());
            dotParams.addRule(RelativeLayout.ALIGN_TOP, label.getId());
            unreadDot.setBackgroundResource(R.drawable.unread2);
            // Uses INVISIBLE rather than GONE, so the dot keeps its place while hidden.
            unreadDot.setVisibility(View.INVISIBLE);
            addView(unreadDot, dotParams);
        }

        public void setLabel(CharSequence text) {
            label.setText(text);
        }

        public void setIcons(int left, int top, int right, int bottom) {
            label.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public void setUnreadVisible(boolean show) {
            if (show) {
                unreadDot.setVisibility(View.VISIBLE);

            }else {
                unreadDot.setVisibility(View.INVISIBLE);
            }
        }

    }
}
