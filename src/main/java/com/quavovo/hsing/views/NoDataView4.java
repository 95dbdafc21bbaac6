/*
 * A two-line tip view inflated from a layout, with a title and a content line. hideContent() drops
 * the content line and pushes the title down to make up for it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.DensityUtils;

public class NoDataView4 extends LinearLayout {


    private TextView titleView;
    private TextView contentView;

    public NoDataView4(Context context) {
        super(context);
        initView(context);
    }

    public NoDataView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_no_data_view4, this);
        titleView = (TextView) findViewById(R.id.text_tip_1);
        contentView = (TextView) findViewById(R.id.text_tip_2);
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    public void setContentText(String contentText) {
        contentView.setText(contentText);
    }

    public void hideContent() {
        contentView.setVisibility(GONE);
        // LayoutParams here resolves to LinearLayout's nested type, so the cast expects the
        // title's parent to be a LinearLayout.
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        // Edits the title's existing params in place, setting a 54dp top margin converted to
        // pixels.
        params.topMargin = DensityUtils.dpToPxLegacy(getContext(),54);
    }

}
