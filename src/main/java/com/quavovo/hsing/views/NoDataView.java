/*
 * An empty-content placeholder inflated from a layout, holding a button used as an icon and a text
 * line, with setters that forward to those two views.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;

public class NoDataView extends RelativeLayout {

	private Button icon;
	private TextView text;

	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflates directly into this layout, so the found children are descendants of this view.
		LayoutInflater.from(context).inflate(R.layout.no_data, this);
		icon = (Button) findViewById(R.id.no_data_icon);
		text = (TextView) findViewById(R.id.no_data_text1);
	}

	public void setBtnText(int resId) {
		icon.setText(resId);
	}

	public Button getIcon() {
		return icon;
	}

	public TextView getText1() {
		return text;
	}

	/**
	 * 设置默认图标
	 * @param resId
	 */
	public void setNoDataIcon(int resId) {
		// The icon image is the button's background, not a separate image view.
		icon.setBackgroundResource(resId);
	}

	/**
	 * 设置默认文本
	 * @param resId
	 */
	public void setNoDataText1(int resId) {
		text.setText(resId);
	}

	/**
	 * 设置默认文本APP TEXT SIZE
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		text.setTextSize(textSize);
	}

	/**
	 * Clicks are routed to the icon button only, not to the whole placeholder.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		icon.setOnClickListener(onClickListener);
	}
}
