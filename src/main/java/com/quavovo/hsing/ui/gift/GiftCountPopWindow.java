/*
 * Popup listing the selectable gift quantities as a vertical column of tappable labels separated
 * by thin dividers. The option count is fixed from GiftManager.giftQuantities when the class
 * loads. Each label's view id is its index, so the one shared click listener tells options apart
 * by getId(). setCounts only rewrites the label texts, which lets the same options show either
 * flower or gift quantities.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.GiftManager;

public class GiftCountPopWindow extends PopupWindow {
    /**
     * Fixed at class load; any array passed to setCounts must have at least this many entries.
     */
    private static final int optionCount = GiftManager.giftQuantities.length;

    private Context context;

    private LinearLayout container;

    private View.OnClickListener clickListener;

    private TextView[] countViews;

    public GiftCountPopWindow(Context context, View.OnClickListener clickListener) {
        super(context);

        this.context = context;

        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.friends_song_gift_count_pop, null);
        setContentView(container);
        setWidth(DensityUtils.dpToPxLegacy(context, (float) 96.67));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPopFromBottom);
        setBackgroundDrawable(new ColorDrawable(0));

        this.clickListener = clickListener;
        countViews = new TextView[optionCount];
        buildOptions();
    }

    public void setCounts(int[] giftCounts) {
        // Each label is the count followed by the unit string from resources; array entries past
        // optionCount are ignored.
        for (int i = 0; i < optionCount; i++) {
            countViews[i].setText(giftCounts[i] + context.getString(R.string.friends_song_muen_gift_count));
        }
    }

    private void buildOptions() {
        // params3 gives each label a 30dp height, and params4 gives each divider a centred 76.67dp
        // by 0.33dp size; each instance is shared by all the views it is applied to.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxLegacy(context, 30.0F));
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(DensityUtils.dpToPxLegacy(context, (float) 76.67), DensityUtils.dpToPxLegacy(context, (float) 0.33));
        params4.gravity = Gravity.CENTER_HORIZONTAL;

        for (int i = 0; i < optionCount; i++) {
            // A divider goes before every option except the first, so n options get n - 1
            // dividers.
            if (i != 0) {
                View childView = new View(context);
                childView.setLayoutParams(params4);
                childView.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
                container.addView(childView);
            }

            TextView tv = new TextView(context);
            tv.setLayoutParams(params3);
            tv.setGravity(Gravity.CENTER);
            // The id equals the option index; GiftInputLayout.onClick switches on these ids to set
            // countIndex.
            tv.setId(i);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 13.33);
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setBackgroundResource(R.drawable.selector_list_item);
            tv.setOnClickListener(clickListener);
            container.addView(tv);

            countViews[i] = tv;
        }
    }

}
