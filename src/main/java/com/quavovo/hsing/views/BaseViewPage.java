/*
 * Pages through a list of GridViews in a ViewPager and keeps a row of dots under it, one per page,
 * with the current page's dot highlighted. A subclass fills gridViews and pageCount and then calls
 * setupPager, which finds the pager and the dot row by id among children that must already be
 * inflated, attaches the adapter and builds the dots. Selecting a page updates currentPage and
 * redraws the dots. Item clicks and scroll events do nothing here.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.ArrayList;

public class BaseViewPage extends RelativeLayout implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener{
	protected ViewPager viewPager;
	protected LinearLayout pointerLayout;
	protected ArrayList<GridView> gridViews;
	public int currentPage = 0;
	protected int pageCount = 0;
	protected int selectedDotRes = R.drawable.login_dot_select;
	protected int normalDotRes = R.drawable.login_dot_nor;
	
	
	public BaseViewPage(Context context) {
		super(context);
	}
	
	public BaseViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Needs gridViews and pageCount set first, because the adapter counts gridViews while the dot
	 * row is built from pageCount.
	 */
	protected void setupPager() {
		viewPager = (ViewPager) findViewById(R.id.chat_bottombar_page);
		pointerLayout = (LinearLayout) findViewById(R.id.chat_bottombar_pointer_layout);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(new GridPagerAdapter());
		// A single page hides the dot row. For any other count, including zero, the row is rebuilt
		// with one 8dp dot per page and 2.66dp on each side of every dot.
		if (pageCount == 1) {
			pointerLayout.setVisibility(View.GONE);
		} else {
			pointerLayout.removeAllViews();
			for (int i = 0; i < pageCount; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtils.dpToPxLegacy(getContext(), 8f), DensityUtils.dpToPxLegacy(getContext(), 8f));
				params.leftMargin = DensityUtils.dpToPxLegacy(getContext(), 2.66f);
				params.rightMargin = DensityUtils.dpToPxLegacy(getContext(), 2.66f);
				imageView.setLayoutParams(params);
				pointerLayout.addView(imageView);
			}
			updateDots();
		}
	}
	
	/**
	 * Gives the selected drawable to the dot at currentPage and the normal one to the rest. If
	 * currentPage is past the last dot, no dot is highlighted.
	 */
	private void updateDots() {
		int childCount = pointerLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {
			ImageView imageView = (ImageView) pointerLayout.getChildAt(i);
			if (i == currentPage) {
				imageView.setBackgroundResource(selectedDotRes);
			} else {
				imageView.setBackgroundResource(normalDotRes);
			}
		}

	}
	
	
	private final class GridPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the GridView itself, so identity is the match test.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(gridViews.get(position));
		}

		/**
		 * Adds the page's GridView to the pager and returns that same view as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(gridViews.get(position), 0);
			return gridViews.get(position);
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		updateDots();
	}

}
