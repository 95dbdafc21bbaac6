/*
 * A vertical loading indicator with an icon centred above a text label. It stays hidden until
 * show() makes it visible and starts the progress animation on the icon; hide() hides it and
 * clears that animation. Both child views are created in init(). The code-only constructor calls
 * init() directly, and inflated instances reach it through onFinishInflate, so the setters, which
 * only forward to those children, need that step to have run first.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.DensityUtils;

public class LoadingTextView extends LinearLayout {

	private TextView text;
	private ImageView icon;

	public LoadingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingTextView(Context context) {
		super(context);
		// Built from code with no inflation, so the children are created here rather than in
		// onFinishInflate.
		init();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflated instances build their children here, after the constructors that take
		// attributes have returned.
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// Starts hidden, so isShowing() is false until show() is called.
		setVisibility(GONE);

		icon = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		icon.setLayoutParams(lp);
		addView(icon);

		text = new TextView(getContext());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// Converts a 12dp gap between icon and label into pixels for the current screen density.
		lp.topMargin = DensityUtils.dpToPxLegacy(getContext(), 12);
		text.setLayoutParams(lp);
		addView(text);
	}

	/**
	 * @return 文本控件
	 */
	public TextView getTextView() {
		return text;
	}

	/**
	 * 设置文本
	 */
	public void setText(CharSequence txt){
		text.setText(txt);
	}

	/*
	 * 设置文本
	 */
	public void setText(int text){
		this.text.setText(text);
	}

	/**
	 * 设置TextSize
	 * @param size
	 */
	public void setTextSize(float size){
		this.text.setTextSize(size);
	}

	/**
	 * 设置TextColor
	 * @param color
	 */
	public void setTextColor(int color){
		this.text.setTextColor(color);
	}
	/**
	 * 设置显示的图片
	 * @param id src
	 */
	public void setImageSrc(int id){
		this.icon.setImageResource(id);
	}
	
	public boolean isShowing() {
		return (getVisibility()==VISIBLE);
	}
	
	public void show() {
		setVisibility(VISIBLE);
		// The animation is loaded again on every show() and restarted on the icon, even if the
		// view is already visible.
		final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.set_progressbar);
		icon.startAnimation(anim);
	}
	
	public void hide() {
		setVisibility(GONE);
		icon.clearAnimation();
	}
}
