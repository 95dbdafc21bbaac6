/*
 * Shows a row of seven round avatar slots: six seats bound to the current audience list and a
 * seventh fixed "more" button, plus a toggle that slides the row up out of view and back down.
 * setAudiences copies the list and rebinds the six seats. Each bound seat carries the id
 * kroom_audience and its user as tag, which onClick reads back to send taps to the presenter.
 * Collapse and expand are TranslateAnimations, and their listener callbacks, not the click, switch
 * visibilities, backgrounds and the collapsed flag.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.presenter.RoomManagerDialog;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class KRoomAudienceLayout extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

	// spacing between the seven 38.67dp avatars, with 10.67dp padding on both sides
	private static final int itemSpacing = (DensityUtils.getScreenWidthLegacy(
			HSingApplication.getInstance())
			- DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 10.67f) * 2
			- DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 38.67f) * 7) / 6;

	private LinearLayout audienceLayout;
	private ImageView contributeView;
	private View gapView;
	/**
	 * Becomes true when the collapse animation ends and false when the expand animation ends;
	 * onClick reads it to choose which animation to start.
	 */
	private boolean collapsed;
	/**
	 * Private copy filled by setAudiences; entries 0-5 map to seats 0-5.
	 */
	private List<KRoomUserInfo> audiences;

	/**
	 * May be null; every click path checks it before use.
	 */
	private RoomManagerDialog presenter;
	private TranslateAnimation collapseAnimation;
	private TranslateAnimation expandAnimation;

	public KRoomAudienceLayout(Context context) {
		super(context);
		initViews();
	}

	public KRoomAudienceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * initViews runs here for inflated layouts because the child views it looks up by id only
	 * exist once inflation has finished.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setPresenter(RoomManagerDialog presenter) {
		this.presenter = presenter;
	}

	private void initViews() {
		audiences = new ArrayList<KRoomUserInfo>();
		// Both animations move the row vertically by 75% of its own height over 300 ms, in
		// opposite directions, and report to this view's listener callbacks.
		collapseAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.75f);
		collapseAnimation.setDuration(300);
		collapseAnimation.setAnimationListener(this);
		expandAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF,
				0.0f);
		expandAnimation.setDuration(300);
		expandAnimation.setAnimationListener(this);

		audienceLayout = (LinearLayout) findViewById(R.id.kroom_audience_llayout);
		gapView = findViewById(R.id.kroom_gap_view);

		contributeView = (ImageView) findViewById(R.id.kroom_show_contribute);
		contributeView.setOnClickListener(this);

		// Seats are built after audiences is created because bindAudience reads its size; it is
		// still empty here, so seats 0-5 start as sofas.
		addAudienceViews();
	}

	/**
	 * Builds seven equal 38.67dp slots: the first also gets the 10.67dp left padding, and every
	 * slot gets itemSpacing on its right. For example, on a 1080px screen where the two dp values
	 * come to 32px and 116px, itemSpacing is (1080 - 64 - 812) / 6 = 34px. Slot 6 is the fixed
	 * more button; slots 0-5 are seats.
	 */
	private void addAudienceViews() {
		RoundImageView image = null;
		LinearLayout.LayoutParams lp = null;
		for (int i = 0; i < 7; i++) {
			image = new RoundImageView(getContext());
			lp = new LinearLayout.LayoutParams(DensityUtils.dpToPxLegacy(
					HSingApplication.getInstance(), 38.67f), DensityUtils.dpToPxLegacy(
					HSingApplication.getInstance(), 38.67f));

			if (i == 0) {
				lp.setMargins(
						DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),
								10.67f),
						0, itemSpacing, 0);
			} else {
				lp.setMargins(0, 0, itemSpacing, 0);
			}
			lp.gravity = Gravity.CENTER_VERTICAL;
			image.setLayoutParams(lp);
			image.setOnClickListener(this);
			if (i == 6) {
				image.setImageResource(R.drawable.kroom_more);
				image.setId(R.id.kroom_audience_more);
			} else {
				bindAudience(image, i);
			}
			audienceLayout.addView(image);
		}
	}

	/**
	 * Rebinds only children 0-5, so child 6 keeps its more image and id; audiences past the sixth
	 * are not shown.
	 */
	private void refreshAudienceViews() {
		for (int i = 0; i < 6; i++) {
			bindAudience((RoundImageView) audienceLayout.getChildAt(i), i);
		}
	}

	/**
	 * A seat with a user gets id kroom_audience and the user as tag so onClick can find it. An
	 * empty seat gets NO_ID and a null tag, which match no case in onClick, so tapping it does
	 * nothing.
	 */
	private void bindAudience(RoundImageView image, int index) {
		if (index < audiences.size()) {
			// already audience
			KRoomUserInfo audience = audiences.get(index);
			image.setTag(audience);
			image.setId(R.id.kroom_audience);
			// Clears the old image before the asynchronous load so a rebound seat does not keep
			// showing the previous user's avatar while the new one loads.
			image.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(audience.getAvatar(),
					image, HSingApplication.loginOptions);
		} else {
			image.setTag(null);
			image.setId(View.NO_ID);
			image.setImageResource(R.drawable.kroom_sofa);
		}
	}

	/**
	 * Copies the entries into the own list instead of keeping the caller's list, then rebinds; an
	 * empty list turns all six seats into sofas.
	 */
	public void setAudiences(List<KRoomUserInfo> audiences) {
		this.audiences.clear();
		this.audiences.addAll(audiences);
		refreshAudienceViews();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.kroom_audience:
				KRoomUserInfo user = (KRoomUserInfo) view.getTag();
				if (presenter != null) {
					presenter.showUserInfo(user);
				}
				break;
			case R.id.kroom_show_contribute:
				// Expanding makes the row visible first so it can be seen sliding in; collapsing
				// leaves it visible until onAnimationEnd hides it.
				if (collapsed) {
					audienceLayout.setVisibility(VISIBLE);
					audienceLayout.startAnimation(expandAnimation);
				} else {
					audienceLayout.startAnimation(collapseAnimation);
				}
				break;
			case R.id.kroom_audience_more:
				if (presenter != null) {
					presenter.showAudienceList();
				}
				break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The toggle is hidden while either animation runs; for expand, the gap view and the down
		// background also appear at the start.
		if (animation == expandAnimation) {
			gapView.setVisibility(VISIBLE);
			contributeView.setVisibility(GONE);
			audienceLayout.setBackgroundResource(R.drawable.kroom_audi_down);
		} else if (animation == collapseAnimation) {
			contributeView.setVisibility(GONE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Collapsed: row gone, toggle shown on the kroom_down background with zero margins.
		// Expanded: gap hidden, row shown with the up background, and toggle made transparent and
		// pushed down 52dp.
		if (animation == collapseAnimation) {
			collapsed = true;
			audienceLayout.setVisibility(GONE);
			contributeView.setVisibility(VISIBLE);
			contributeView.setBackgroundResource(R.drawable.kroom_down);
			((RelativeLayout.LayoutParams) contributeView.getLayoutParams()).setMargins(0, 0, 0, 0);
		} else if (animation == expandAnimation) {
			collapsed = false;
			gapView.setVisibility(GONE);
			audienceLayout.setBackgroundResource(R.drawable.kroom_audi_up);
			audienceLayout.setVisibility(VISIBLE);
			contributeView.setVisibility(VISIBLE);
			contributeView.setBackgroundResource(android.R.color.transparent);
			((RelativeLayout.LayoutParams) contributeView.getLayoutParams()).setMargins(
					0, DensityUtils.dpToPxLegacy(getContext(), 52), 0, 0);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
