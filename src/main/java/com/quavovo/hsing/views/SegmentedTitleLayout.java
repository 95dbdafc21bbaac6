/*
 * A row of tabs, each inflated from an include layout holding a title text and an underline image.
 * setTitles adds one tab per model into the child content_layout and tags the tab, its text and
 * its line with the model's tab id. Clicks read that tag, mark the matching tab and pass the id to
 * the listener. The lists must exist before setTitles: inflation creates them in onFinishInflate,
 * and the one-argument constructor creates them directly.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.ArrayList;

//顶部选项卡
public class SegmentedTitleLayout extends RelativeLayout implements
		View.OnClickListener {
	public interface OnTabSelectedListener {
		public void onTabSelected(int tabTitleId);
	}

	private OnTabSelectedListener tabListener;
	/**
	 * Filled in step with lineViews, one entry per tab, so selectTab can match on the shared tab
	 * id tag.
	 */
	private ArrayList<TextView> titleViews;
	private ArrayList<ImageView> lineViews;
	private ArrayList<ViewGroup> tabViews;

	public SegmentedTitleLayout(Context context, AttributeSet attrs) {
		// Lists are not created here; for inflated views onFinishInflate does it.
		super(context, attrs);
	}

	public SegmentedTitleLayout(Context context) {
		super(context);
		initLists();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLists();
	}

	private void initLists() {
		tabViews = new ArrayList<ViewGroup>();
		titleViews = new ArrayList<TextView>();
		lineViews = new ArrayList<ImageView>();
	}

	// 为每个标题添加一个选项卡
	public void setTitles(ArrayList<TitleLayoutModel> titleModels,
			OnTabSelectedListener tabListener) {
		this.tabListener = tabListener;
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		if (titleModels != null) {
			for (TitleLayoutModel title : titleModels) {
				// Inflating with the parent and attachToRoot false yields LinearLayout params
				// without adding the view; it is added after its margins are set.
				RelativeLayout tabRelativeLayout = (RelativeLayout) LayoutInflater
						.from(getContext()).inflate(
								R.layout.include_seg_title_layout,
								contentLayout, false);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabRelativeLayout
						.getLayoutParams();
				tabRelativeLayout.setTag(R.id.title_tab_Id,
						title.mTitleTabId);
				tabRelativeLayout.setOnClickListener(this);

				// 动态设置间距
				if (!tabViews.isEmpty()) {
					// The first tab gets an 11dp left margin and each later one 28dp, chosen by
					// whether any tab has been added yet.
					layoutParams.leftMargin = DensityUtils.dpToPxLegacy(
							getContext(), 28);
				} else {
					layoutParams.leftMargin = DensityUtils.dpToPxLegacy(
							getContext(), 11);
				}

				TextView titleTv = (TextView) tabRelativeLayout
						.findViewById(R.id.segmented_title_tv);
				titleTv.setText(title.mTitleText);
				titleTv.setTag(R.id.title_tab_Id, title.mTitleTabId);
				titleViews.add(titleTv);

				ImageView titleImg = (ImageView) tabRelativeLayout
						.findViewById(R.id.segmented_title_line_iv);
				titleImg.setTag(R.id.title_tab_Id, title.mTitleTabId);
				lineViews.add(titleImg);

				contentLayout.addView(tabRelativeLayout);
				tabViews.add(tabRelativeLayout);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both cases update the highlight and then report the id stored in the view's tag; a click
		// on a view with any other id does nothing, and a listener must have been set.
		switch (v.getId()) {
		case R.id.segmented_title_layout:
			selectTab((Integer) v.getTag(R.id.title_tab_Id));
			tabListener.onTabSelected((Integer) v.getTag(R.id.title_tab_Id));
			break;
		case R.id.title_linear_layout:
			showTab((Integer) v.getTag(R.id.title_tab_Id));
			tabListener.onTabSelected((Integer) v.getTag(R.id.title_tab_Id));
			break;
		}
	}

	/**
	 * The tag is unboxed to int, so == compares values. The matching title is activated and its
	 * line shown; the others' lines turn INVISIBLE, which keeps their space so the row does not
	 * shift.
	 */
	public void selectTab(int tabId) {
		for (TextView tv : titleViews) {
			if ((((Integer) tv.getTag(R.id.title_tab_Id)) == tabId)) {
				tv.setActivated(true);
			} else {
				tv.setActivated(false);
			}
		}
		for (ImageView iv : lineViews) {
			if ((((Integer) iv.getTag(R.id.title_tab_Id)) == tabId)) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Behaves the same as selectTab.
	 */
	public void showTab(int tabId) {
		for (TextView tv : titleViews) {
			if ((((Integer) tv.getTag(R.id.title_tab_Id)) == tabId)) {
				tv.setActivated(true);
			} else {
				tv.setActivated(false);
			}
		}
		for (ImageView iv : lineViews) {
			if ((((Integer) iv.getTag(R.id.title_tab_Id)) == tabId)) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		}

	}

}
