/*
 * Draws an on/off switch itself instead of a check drawable: onMeasure asks for 50x30 dp, onDraw
 * paints the track and knob from isChecked() and isEnabled(), and toggle defers the state change
 * by posting it to the view's queue.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.quavovo.hsing.utils.DensityUtils;

/**
 * On/off switch: a rounded track, orange when on, with a white knob at the on or off end. A tap
 * changes the state once the touch has finished.
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// Without the default button drawable and background, onDraw's track and knob are all that
		// shows.
		setButtonDrawable(null);
		setBackground(null);
	}

	@Override
	public void toggle() {
		// The new state is fixed now, from the current one, and handed to a runnable that runs on
		// a later pass of the message queue.
		post(new SwitchCheckRunnable(this, !isChecked()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(DensityUtils.dpToPxLegacy(getContext(), 50), widthMeasureSpec),
				resolveSize(DensityUtils.dpToPxLegacy(getContext(), 30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		track.set(0, 0, getWidth(), height);
		paint.setColor(isChecked() ? Color.rgb(0xF0, 0x6E, 0x1E) : Color.rgb(0xCC, 0xCC, 0xCC));
		if (!isEnabled()) {
			paint.setAlpha(0x80);
		}
		// Corner radii of half the height make both ends of the track semicircles.
		canvas.drawRoundRect(track, height / 2, height / 2, paint);
		// setColor also sets alpha, so the knob stays opaque even when the track was dimmed.
		paint.setColor(Color.WHITE);
		// The knob sits a fifteenth of the height inside the track: at 90 px high, radius 45 - 6 =
		// 39, centred 45 px from the chosen end.
		float radius = height / 2 - height / 15;
		float cx = isChecked() ? getWidth() - height / 2 : height / 2;
		canvas.drawCircle(cx, height / 2, radius, paint);
	}
}
