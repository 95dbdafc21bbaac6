/*
 * Adjusts the setting-name label's margins after the content text has been laid out. Content of
 * more than one line gives a 13.33dp top and a 28.67dp bottom margin, and a single line gives 21dp
 * on both. The left margin is always 10.67dp.
 */
package com.quavovo.hsing.fragment;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.hsing.utils.DensityUtils;

class LineCountMarginRunnable implements Runnable {

	final KRoomInfoFragment fragment;
	final TextView targetView;
	final TextView contentView;

	LineCountMarginRunnable(KRoomInfoFragment fragment, TextView targetView, TextView contentView) {
		this.fragment = fragment;
		this.targetView = targetView;
		this.contentView = contentView;
	}

	@Override
	public void run() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.targetView
				.getLayoutParams();
		// `getLineCount` is only meaningful after layout, which is why `setContentText` posts this
		// instead of calling it directly.
		if (contentView.getLineCount() > 1)
			layoutParams.setMargins(
					DensityUtils.dpToPxLegacy(fragment.getActivity(),
							10.67F),
					DensityUtils.dpToPxLegacy(fragment.getActivity(),
							13.33F),
					0,
					DensityUtils.dpToPxLegacy(fragment.getActivity(),
							28.67F));
		else
			layoutParams.setMargins(
					DensityUtils.dpToPxLegacy(fragment.getActivity(),
							10.67F),
					DensityUtils.dpToPxLegacy(fragment.getActivity(),
							21.0F),
					0,
					DensityUtils.dpToPxLegacy(fragment.getActivity(),
							21.0F));
		this.targetView.requestLayout();
	}
}
