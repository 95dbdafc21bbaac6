/*
 * A round countdown button. A worker thread started by start2 advances a rotation angle in steps,
 * and onDraw turns that angle into a shrinking ring and a shown count. The angle is shared between
 * the worker and the UI thread through synchronized accessors. Detaching from the window ends the
 * worker's loop. When the angle reaches 360, a SkipButtonTask is posted to the UI thread.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnActionListener;
import com.quavovo.hsing.utils.DensityUtils;

public class SkipButton extends TextView implements Runnable {

	private Context context;
	private float angle;
	private float angleStep;
	private Paint paint;
	private float delayMs;
	private boolean detached = false;
	private RectF outerRect;
	private RectF arcRect;
	private int width;
	private int height;
	private OnActionListener cancelListener;

	public SkipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		angle = 0;
		this.context = context;
		angleStep = 4;
		// 3000 * 4 / 360 is about 33.3ms; the sleep truncates this to 33ms, so the 90 steps of a
		// full turn take about 3 seconds.
		delayMs = 3000.f * angleStep / 360.f;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(DensityUtils.dpToPxLegacy(context, 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		outerRect = new RectF(0, 0, width, height);
		// The 1.1dp inset is more than half the 2dp stroke, so the ring stays inside the view.
		arcRect = new RectF(0 + DensityUtils.dpToPxLegacy(context, 1.1f), 0
				+ DensityUtils.dpToPxLegacy(context, 1.1f), width
				- DensityUtils.dpToPxLegacy(context, 1.1f), height
				- DensityUtils.dpToPxLegacy(context, 1.1f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Maps the angle to a count: 0 degrees gives (int)4 + 1 = 5, 100 gives (int)2.89 + 1 = 3,
		// and 360 gives 1.
		int count = (int) (4.0f * (1f - getAngle() / 360.f)) + 1;
		setText(String.format(context.getString(R.string.skip_button_count),
				count));

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xb2ffffff);
		// Corner radii of half the width and height draw a pill, or a circle when the view is
		// square.
		canvas.drawRoundRect(outerRect, width / 2, height / 2, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(context.getResources().getColor(R.color.b3orange));
		float angle = getAngle();
		// Starts at the top (270) and sweeps what is left, so the ring shrinks clockwise; at angle
		// 90 it starts at 360 and sweeps 270.
		canvas.drawArc(arcRect, 270 + angle, 360 - angle, false, paint);
		super.onDraw(canvas);
	}

	/** 在退出界面时停止计时器 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
		setAngle(0);
	}

	public void start2() {
		setText(String.format(context.getString(R.string.skip_button_count), 4));
		setAngle(0);
		if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		new Thread(this).start();
	}

	public void dismiss() {
		setVisibility(View.GONE);
		if (cancelListener != null)
			cancelListener.onAction();
	}

	@Override
	public void run() {
		// The loop only ends on detach; while the button is not visible it keeps sleeping without
		// advancing.
		while (!detached) {
			try {
				Thread.sleep((long) delayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (getVisibility() == View.VISIBLE) {
				// postInvalidate is used because this runs off the UI thread.
				postInvalidate();
				setAngle(getAngle() + angleStep);
				if (getAngle() >= 360) {
					setAngle(360);
					// The angle is clamped at 360 before the task is posted to the UI thread.
					post(new SkipButtonTask(this));
				}
			}
		}
	}

	public void setOnCancleListener(OnActionListener listener) {
		cancelListener = listener;
	}

	/**
	 * Synchronized because the worker thread writes the angle while onDraw reads it on the UI
	 * thread.
	 */
	private synchronized void setAngle(float angle) {
		this.angle = angle;
	}

	private synchronized float getAngle() {
		return angle;
	}
}
