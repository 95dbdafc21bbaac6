/*
 * A RadioGroup that draws its child buttons as one joined segmented control. Styling values come
 * from resource defaults, which XML attributes can override. Once inflation ends, refreshChildren
 * gives each child a text colour list and a checked/unchecked background with stroke and corner
 * radii. The corners depend on the child's place in the group, worked out by CornerRadiusHelper.
 * Negative margins make neighbouring borders overlap.
 */
package com.quavovo.hsing.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.km.kmusic.R;
import com.km.kmusic.AppResources;

public class SegmentedGroup extends RadioGroup {
	private final Resources resources = getResources();

	/**
	 * Used by the inner helper to build its radius arrays, so it must be final before cornerHelper
	 * is created in a constructor.
	 */
	private Float cornerRadius = getResources().getDimension(
			R.dimen.radio_button_conner_radius);
	private int strokeWidth = (int) getResources().getDimension(
			R.dimen.radio_button_stroke_border);
	private int tintColor = resources.getColor(R.color.radio_button_medal_tint);
	private int checkedTextColor = resources.getColor(R.color.orange);
	private int uncheckedTextColor = resources.getColor(R.color.font_dark_gray);
	private CornerRadiusHelper cornerHelper;

	public SegmentedGroup(Context context) {
		super(context);
		cornerHelper = new CornerRadiusHelper(cornerRadius);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before the helper is built, so an XML corner radius reaches the
		// radius arrays.
		readAttributes(attrs);
		cornerHelper = new CornerRadiusHelper(cornerRadius);
	}

	private void readAttributes(AttributeSet attrs) {
		// Styleable indices used below: 0 is the corner radius, 1 the stroke width and 2 the tint
		// colour; each falls back to the resource default when absent.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
				AppResources.StyleableAttributes.SegmentedGroup, 0, 0);
		try {
			strokeWidth = (int) a.getDimension(1,
					getResources().getDimension(R.dimen.radio_button_stroke_border));
			cornerRadius = a.getDimension(0,
					getResources().getDimension(R.dimen.radio_button_conner_radius));
			tintColor = a.getColor(2,
					getResources().getColor(R.color.radio_button_medal_tint));

			// iniciamos diferente colorear cuando hay tint
			checkedTextColor = a.getColor(2,
					getResources().getColor(R.color.orange));
			uncheckedTextColor = a.getColor(2,
					getResources().getColor(R.color.font_dark_gray));
		} finally {
			// The finally block recycles the TypedArray even if a read throws.
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after inflation so the XML children exist when they are styled.
		refreshChildren();
	}

	/**
	 * Only stores the colour; buttons keep their old stroke until refreshChildren runs again.
	 */
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}

	/**
	 * Styles every child, then gives each child except the last a negative margin of strokeWidth
	 * on its trailing edge so two borders draw as one. For example, with a 2px stroke and three
	 * horizontal buttons, the first two get a right margin of -2.
	 */
	public void refreshChildren() {
		int count = super.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			styleButton(child);
			// The last child keeps its margins so the group's outer border is not pulled inward.
			if (i == count - 1) {
				continue;
			}
			RadioGroup.LayoutParams params = (LayoutParams) child
					.getLayoutParams();
			// A fresh params object keeps only width, height and weight, so any other margins from
			// XML are dropped for these children.
			params = new RadioGroup.LayoutParams(params.width, params.height,
					params.weight);

			if (getOrientation() == HORIZONTAL) {
				params.setMargins(0, 0, -strokeWidth, 0);
			} else {
				params.setMargins(0, 0, 0, -strokeWidth);
			}
			child.setLayoutParams(params);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void styleButton(View child) {
		int checkedResource = cornerHelper.getCheckedResId();
		int uncheckedResource = cornerHelper.getUncheckedResId();
		int[] colors = { Color.GRAY, uncheckedTextColor, checkedTextColor };
		// ColorStateList uses the first state set that matches, so a pressed button is gray
		// whether checked or not.
		int[][] states = { { +android.R.attr.state_pressed },
				{ -android.R.attr.state_pressed, -android.R.attr.state_checked },
				{ -android.R.attr.state_pressed, +android.R.attr.state_checked } };
		ColorStateList tintList = new ColorStateList(states, colors);
		
		((Button) child).setTextColor(tintList);
		
		Drawable checked = resources.getDrawable( checkedResource).mutate();
		// mutate gives each button its own drawable state, so the stroke and radii set here do not
		// spread to other users of the same resource.
		Drawable unchecked = resources.getDrawable( uncheckedResource).mutate();
		((GradientDrawable) checked).setStroke(strokeWidth, tintColor);
		((GradientDrawable) unchecked).setStroke(strokeWidth, tintColor);

		((GradientDrawable) checked).setCornerRadii(cornerHelper
				.getCornerRadii(child));
		((GradientDrawable) unchecked).setCornerRadii(cornerHelper
				.getCornerRadii(child));

		StateListDrawable background = new StateListDrawable();
		// Unchecked and checked states are exclusive, so the order of these two entries does not
		// change the result.
		background.addState(new int[] { -android.R.attr.state_checked }, unchecked);
		background.addState(new int[] { android.R.attr.state_checked }, checked);
		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			child.setBackground(background);
		} else {
			child.setBackgroundDrawable(background);
		}
	}

	/**
	 * Picks the corner radii for a child from its position in the group.
	 */
	private class CornerRadiusHelper {
		private float radius;

		/**
		 * The count and index of the last lookup, with -1 so the first call always computes radii.
		 */
		private int childCount = -1;
		private int childIndex = -1;

		/**
		 * Points at one of the shared arrays below and is returned as is, not copied.
		 */
		private float[] cornerRadii;
		private final float[] firstHorizontalRadii;
		private final float[] lastHorizontalRadii;
		private final float[] middleRadii;
		private final float[] singleRadii;
		private final float[] firstVerticalRadii;
		private final float[] lastVerticalRadii;
		private int checkedResId = R.drawable.radio_checked;
		private int uncheckedResId = R.drawable.radio_unchecked;

		/**
		 * 0.1dp in pixels, used in place of zero for the corners that should look square.
		 */
		private final float minimalPx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, (float) 0.1, getResources()
						.getDisplayMetrics());

		public CornerRadiusHelper(float radius) {
			this.radius = radius;
			// Each array holds eight values, x and y for top-left, top-right, bottom-right and
			// bottom-left, the order GradientDrawable.setCornerRadii uses; this one rounds only
			// the left corners.
			this.firstHorizontalRadii = new float[] { this.radius, // topLeftX
					this.radius, // topLeftY
					minimalPx, // topRightX
					minimalPx, // topRightY
					minimalPx, // bottonRightX
					minimalPx, // bottonRightY
					this.radius, // bottonLeftX
					this.radius }; // bottonLeftY

			this.lastHorizontalRadii = new float[] { minimalPx, // ... those
																// comments are
																// the same as
																// above.
					minimalPx, this.radius, this.radius, this.radius,
					this.radius, minimalPx, minimalPx };

			this.middleRadii = new float[] { minimalPx, minimalPx, minimalPx,
					minimalPx, minimalPx, minimalPx, minimalPx, minimalPx };

			this.singleRadii = new float[] { this.radius, this.radius,
					this.radius, this.radius, this.radius, this.radius,
					this.radius, this.radius };

			// Vertical groups round the top corners of the first child and the bottom corners of
			// the last.
			this.firstVerticalRadii = new float[] { this.radius, this.radius,
					this.radius, this.radius, minimalPx, minimalPx, minimalPx,
					minimalPx };
			this.lastVerticalRadii = new float[] { minimalPx, minimalPx,
					minimalPx, minimalPx, this.radius, this.radius, this.radius,
					this.radius };
		}

		private int countChildren() {
			return SegmentedGroup.this.getChildCount();
		}

		private int indexOfView(View child) {
			return SegmentedGroup.this.indexOfChild(child);
		}

		/**
		 * Recomputes only when count or index differ from the last call. For three children in a
		 * horizontal group, index 0 gets the left-rounded array, index 2 the right-rounded one and
		 * index 1 the nearly square middle one.
		 */
		private void updateRadii(int count, int index) {
			if (this.childCount != count || this.childIndex != index) {
				this.childCount = count;
				this.childIndex = index;

				// A lone child is checked first, so it gets all four corners rounded even though
				// its index is 0.
				if (this.childCount == 1) {
					this.cornerRadii = this.singleRadii;
				} else if (this.childIndex == 0) {
					if (SegmentedGroup.this.getOrientation() == HORIZONTAL) {
						this.cornerRadii = this.firstHorizontalRadii;
					} else {
						this.cornerRadii = this.firstVerticalRadii;
					}
				} else if (this.childIndex == this.childCount - 1) {
					if (SegmentedGroup.this.getOrientation() == HORIZONTAL) {
						this.cornerRadii = this.lastHorizontalRadii;
					} else {
						this.cornerRadii = this.lastVerticalRadii;
					}
				} else {
					this.cornerRadii = this.middleRadii;
				}
			}
		}

		public int getCheckedResId() {
			return checkedResId;
		}

		public int getUncheckedResId() {
			return uncheckedResId;
		}

		public float[] getCornerRadii(View child) {
			updateRadii(countChildren(), indexOfView(child));
			return this.cornerRadii;
		}
	}
}
