/*
 * Inflates the loading_dialog layout into itself and drives a frame animation on its icon. show
 * makes the view visible and starts the animation; hide makes it gone and stops it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;

@SuppressWarnings("deprecation")
public class LoadingDialogView extends RelativeLayout {

	private View loadingLayout;
	private ImageView loadingIcon;
	private TextView loadingText;
	private AnimationDrawable loadingAnimation;

	public LoadingDialogView(Context context) {
		super(context);
		initViews();
	}

	public LoadingDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog,
				this);
		loadingLayout = findViewById(R.id.loading_layout);
		// The backdrop starts cleared. setText puts the black rounded background back and reveals
		// the text, so a plain show has neither backdrop nor text.
		loadingLayout.setBackgroundDrawable(null);
		loadingIcon = (ImageView) findViewById(R.id.loading_iv);
		loadingText = (TextView) findViewById(R.id.loading_tv);
		// The icon's background must be an AnimationDrawable, or this cast fails.
		loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
	}

	public void show() {
		this.setVisibility(VISIBLE);
		loadingAnimation.start();
	}

	public void hide() {
		this.setVisibility(GONE);
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
	}

	/**
	 * Each call sets the backdrop again and makes the text visible before setting it.
	 */
	public void setText(String text) {
		loadingLayout.setBackgroundResource(R.drawable.shape_loading_bg_black);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(text);
	}
}
