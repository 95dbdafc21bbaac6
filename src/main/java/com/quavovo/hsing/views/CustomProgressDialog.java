/*
 * Builds its whole layout in code: a padded, white, round-cornered vertical box with a dark grey
 * message line above a horizontal progress bar. Callers change the text through setMessage and
 * drive the bar through the ProgressBar that getProgressBar returns.
 */
package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavovo.hsing.utils.DensityUtils;

/**
 * Dialog with a message above a horizontal progress bar. The views are built here.
 */
public class CustomProgressDialog extends Dialog {

	private final TextView messageView;
	private final ProgressBar progressBar;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		// The no-title feature has to be requested before setContentView at the end of the
		// constructor, because Android rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The 20 dp padding in pixels; half of it also serves as the gap above the bar.
		int pad = DensityUtils.dpToPxLegacy(context, 20);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setMinimumWidth(DensityUtils.dpToPxLegacy(context, 260));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DensityUtils.dpToPxLegacy(context, 6));
		root.setBackground(bg);

		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// A maximum of 100 makes progress values percentages, so setProgress(45) fills 45% of the
		// bar.
		progressBar.setMax(100);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Half the padding, so 10 dp, separates the bar from the message.
		params.topMargin = pad / 2;
		root.addView(progressBar, params);
		setContentView(root);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
