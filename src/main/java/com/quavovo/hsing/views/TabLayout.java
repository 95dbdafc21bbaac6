/*
 * Horizontal tab strip built from a TabAdapter. populate rebuilds one equal-width TabItemView per
 * adapter position, then posts TabSelectRunnable to reapply currentItem. setCurrentItem marks one
 * tab selected and moves an orange bar, one tab wide, to that tab's left edge just above the
 * bottom divider. Tab clicks only report the position to the TabClickListener; the selection
 * changes only when setCurrentItem is called.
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

public class TabLayout extends RelativeLayout {

    /**
     * Stands in for null adapter titles, so every tab gets a label.
     */
    private static final CharSequence emptyText = "";

    private final LinearLayout tabContainer;
    private ImageView indicator;
    /**
     * One listener instance is shared by all tabs and tells them apart by the position stored in
     * each TabItemView.
     */
    private final OnClickListener clickListener = new TabItemClickListener();

    private TabAdapter adapter;

    TabClickListener tabListener;
    /**
     * Index of the selected tab. populate clamps it to the last tab, while setCurrentItem stores
     * whatever value it is given.
     */
    int currentItem;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int tabHeight = context.getResources().getDimensionPixelSize(R.dimen._96px);
        tabContainer = new LinearLayout(context);
        tabContainer.setDividerDrawable(getResources().getDrawable(R.drawable.bg_mid_divider));
        tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        tabContainer.setId(R.id.tab_layout_id);
        tabContainer.setBackgroundResource(R.color.list_white);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
        param.addRule(ALIGN_PARENT_TOP);
        addView(tabContainer, param);

        View tabDivider = new View(context);
        tabDivider.setBackgroundResource(R.color.bg_white_stroke);
        tabDivider.setId(R.id.tab_layout_line_id);
        int height = context.getResources().getDimensionPixelSize(R.dimen._1px);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        param.addRule(BELOW, R.id.tab_layout_id);
        addView(tabDivider, param);

        indicator = new ImageView(context);
        indicator.setBackgroundResource(R.color.bg_orange);

        height = this.getResources().getDimensionPixelSize(R.dimen._6px);
        param = new LayoutParams(LayoutParams.WRAP_CONTENT, height);

        // The 6px bar is aligned to the bottom of the 1px divider, so it ends at the divider's
        // lower edge and covers the bottom of the tab row.
        param.addRule(ALIGN_BOTTOM, R.id.tab_layout_line_id);
        addView(indicator, param);
    }

    private void moveIndicator(int position) {
        // The width is the container width split evenly, so 1080 px over 3 tabs gives 360 px,
        // matching the weight-1 tabs; the left margin is the chosen tab's left edge.
        int left = tabContainer.getChildAt(position).getLeft();
        LayoutParams param = (LayoutParams) indicator.getLayoutParams();
        param.width = tabContainer.getWidth() / tabContainer.getChildCount();
        param.leftMargin = left;
        indicator.setLayoutParams(param);
    }

    private void addTab(int position, CharSequence text, int iconRes) {
        final TabItemView tabItemView = new TabItemView(getContext());
        tabItemView.position = position;
        tabItemView.setFocusable(true);
        tabItemView.setOnClickListener(clickListener);
        tabItemView.setTitle(text);
        // An icon id of 0 means no icon; any other id is drawn to the left of the title.
        if (iconRes != 0) {
            tabItemView.setDrawables(iconRes, 0, 0, 0);
        }
        // Width 0 with weight 1 shares the row equally among the tabs.
        tabContainer.addView(tabItemView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void populate() {
        // Old tabs are removed first, so repeated calls rebuild the strip instead of appending to
        // it.
        tabContainer.removeAllViews();
        TabAdapter adapter = this.adapter;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getTitle(i);
            if (title == null) {
                title = emptyText;
            }
            addTab(i, title, adapter.getIconRes(i));
        }
        // With zero tabs currentItem becomes -1, and the later setCurrentItem selects nothing.
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        requestLayout();
        // Selection is deferred to a later turn of the UI queue, after the requestLayout above,
        // instead of reading tab positions right after the tabs are added.
        post(new TabSelectRunnable());
    }

    public void setCurrentItem(int position) {
        this.currentItem = position;
        final int tabCount = tabContainer.getChildCount();

        // A position outside the tab range deselects every tab and leaves the indicator where it
        // was.
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = i == position;
            child.setSelected(isSelected);
            if (isSelected) {
                moveIndicator(position);
            }
        }
    }

    /**
     * The adapter is read only in populate, so populate must be called again after the adapter's
     * data changes.
     */
    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    public void setOnTabClickListener(TabClickListener tabListener) {
        this.tabListener = tabListener;
    }

    public interface TabAdapter {

        int getCount();

        CharSequence getTitle(int position);

        int getIconRes(int position);
    }

    public interface TabClickListener {
        void onTabClick(int position);
    }

    private class TabItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            final int position = ((TabItemView) v).getPosition();
            if(tabListener != null){
                tabListener.onTabClick(position);
            }
        }
    }

    class TabItemView extends RelativeLayout {

        private int position;
        private TextView label;

        public TabItemView(Context context) {
            super(context);
            label = new TextView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            // The label copies the tab's pressed and selected states, so any state-dependent color
            // in TabTextStyle follows the tab.
            label.setDuplicateParentStateEnabled(true);
            label.setTextAppearance(getContext(), R.style.TabTextStyle);
            label.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._14px));
            label.setGravity(Gravity.CENTER_VERTICAL);
            addView(label, params);
        }

        public void setTitle(CharSequence title) {
            label.setText(title);
        }

        public void setDrawables(int left, int top, int right, int bottom) {
            label.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

        public int getPosition() {
            return position;
        }
    }

    class TabSelectRunnable implements Runnable {

        @Override
        public void run() {
            setCurrentItem(currentItem);
        }
    }
}
