/*
 * A panel of ten sound effect buttons inflated from a layout. The first five are always tagged as
 * usable, and the rest carry the current VIP flag. Each button gets a SoundEffectClickListener
 * bound to this view. select recolours the buttons to mark one index, and setup or setVip rebind
 * the tags whenever the VIP flag changes.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;

public class SoundEffectView extends LinearLayout {

	public static interface OnEffectSelectedListener {
		public void onEffectSelected(int effectId, boolean isVipEffect);
	}

	private final int freeCount = 5;// 免费的长度，一小部分效果默认开放
	int selectedIndex = -1;
	/**
	 * Sized to match the ten entries in effectIds, which bindClicks walks by index.
	 */
	private TextView[] effectViews = new TextView[10];

	private int[] effectIds = { R.id.dialog_sound_effect_recordstudio,
			R.id.dialog_sound_effect_ktv, R.id.dialog_sound_effect_concert,
			R.id.dialog_sound_effect_hall, R.id.dialog_sound_effect_normal,
			R.id.dialog_sound_effect_vip1, R.id.dialog_sound_effect_vip2,
			R.id.dialog_sound_effect_vip3, R.id.dialog_sound_effect_vip4,
			R.id.dialog_sound_effect_vip5 };
	private View contentView;
	OnEffectSelectedListener listener;
	private boolean vipUnlocked;

	public SoundEffectView(Context context) {
		super(context);
		init(context);
	}

	public SoundEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_sound_effect, this);
		contentView = this.findViewById(R.id.total_llayout);
		// Must run after contentView is found, because the override below colours contentView.
		setBackgroundColor(0xff05142b);
		bindClicks();
	}

	/**
	 * Colours the inflated inner layout rather than this view itself.
	 */
	@Override
	public void setBackgroundColor(int color) {
		contentView.setBackgroundColor(color);
	}

	public void bindClicks() {
		for (int i = 0; i < effectIds.length; i++) {
			effectViews[i] = (TextView) contentView.findViewById(effectIds[i]);
			// Stores the button's index under a tag key equal to its own view id.
			effectViews[i].setTag(effectViews[i].getId(), i);
			if (i < freeCount) {
				effectViews[i].setTag(R.id.tag_id_position, true);
			} else {
				// The flag is captured at bind time, so setup and setVip call bindClicks again to
				// refresh it.
				effectViews[i].setTag(R.id.tag_id_position, vipUnlocked);
			}

			effectViews[i].setOnClickListener(new SoundEffectClickListener(this));
		}
	}

	public void select(int index) {
		// Starts at -1, so a repeated index is skipped; an index outside 0 to 9 leaves every
		// button in the normal style.
		if (selectedIndex == index)
			return;
		selectedIndex = index;

		for (int i = 0; i < effectIds.length; i++) {
			if (i == index) {
				effectViews[i].setTextColor(getResources().getColor(
						R.color.orange));
				effectViews[i]
						.setBackgroundResource(R.drawable.shape_sound_effect_check);
			} else {
				effectViews[i].setTextColor(Color.WHITE);
				effectViews[i]
						.setBackgroundResource(R.drawable.shape_sound_effect_normal);
			}
		}
	}

	public void setup(boolean vip, int selectIndex, OnEffectSelectedListener listener) {
		// The flag is set before bindClicks so the rebound tags see it.
		this.vipUnlocked = vip;
		this.listener = listener;
		bindClicks();
		select(selectIndex);
	}

	public void setVip(boolean vip) {
		this.vipUnlocked = vip;
		bindClicks();
	}
}
