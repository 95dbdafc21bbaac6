/*
 * A full-area placeholder with four states: load failed, no data, no search result and no
 * contacts, each setting its own image and text. It starts hidden. It remembers the most recent
 * non-null click listener as a retry action and the caller's no-data text. showLoadFailed
 * reattaches that retry listener to the inner root, while the other states clear the root's
 * listener. This keeps a tap on an empty list from retrying, and the text reappears after a
 * failure message replaced it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.DensityUtils;

public class NoDataView2 extends RelativeLayout {
	private TextView text;
	private ImageView image;
	private OnClickListener retryListener;
	private LinearLayout root;
	private String noDataText;

	public NoDataView2(Context context) {
		super(context);
		init();
	}

	public NoDataView2(Context context, AttributeSet attrs) {
		// Inflated instances run init() from onFinishInflate.
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// A null listener clears the root's listener but keeps the stored retry listener, so a
		// later showLoadFailed can restore it.
		if (listener != null) {
			retryListener = listener;
		}
		root.setOnClickListener(listener);
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_no_data_view, this);
		root = (LinearLayout) findViewById(R.id.no_data_root_layout);
		text = (TextView) findViewById(R.id.layout_no_data_text);
		image = (ImageView) findViewById(R.id.layout_no_data_iv);
		// This goes through the override below and colours the inner root, so it must come after
		// root is found.
		setBackgroundColor(getResources().getColor(R.color.bg_color));
		hide();
	}
	
	public void setNoDataText(int resId) {
		setNoDataText(getResources().getString(resId));
	}
	
	public void setNoDataText(String str) {
		// Stored so the empty-state variants can show it again after showLoadFailed replaced the
		// label.
		noDataText = str;
		text.setText(str);
	}

	public void showLoadFailed() {
		setVisibility(VISIBLE);
		image.setBackgroundResource(R.drawable.load_fail_img);
		text.setText(R.string.load_fail);
		// Reattaches the stored retry listener, which may be null if none was ever set.
		setOnClickListener(retryListener);
	}
	
	public void showNoData() {
		setVisibility(VISIBLE);
		image.setBackgroundResource(R.drawable.load_no_data);
		text.setText(noDataText);
		setOnClickListener(null);// 避免加载失败的点击事件带到这来
	}
	
	public void showNoSearch() {
		setVisibility(VISIBLE);
		image.setBackgroundResource(R.drawable.load_no_search);
		text.setText(noDataText);
		setOnClickListener(null);
	}
	
	public void showNoContacts() {
		setVisibility(VISIBLE);
		image.setBackgroundResource(R.drawable.load_no_contacts);
		text.setText(noDataText);
		setOnClickListener(null);
	}
	
	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * 设置图标是否显示
	 * @param v
	 */
	@Deprecated
	public void setImageVisible(boolean v) {
		image.setVisibility(v ? VISIBLE : GONE);
	}
	
	/**
	 * Kept as a no-op; it changes nothing.
	 */
	@Deprecated
	public void setBtnText(int resId) {
	}
	
	public void setLayoutMarginTop(float dp) {
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		// Centres the content horizontally and sets its top offset as padding, converted from dp
		// to pixels.
		root.setPadding(0, DensityUtils.dpToPxLegacy(getContext(), dp), 0, 0);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Colours the inner root layout instead of this view itself.
		root.setBackgroundColor(color);
	}
	
	public void setBackgroundImg(int resId) {
		image.setBackgroundResource(resId);
	}

}
