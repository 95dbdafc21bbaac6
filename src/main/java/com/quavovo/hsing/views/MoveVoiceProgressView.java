/*
 * Draws a horizontal scale bitmap, an indicator bitmap positioned by setProgress, and a
 * translucent mask spanning from the view's centre to the indicator's centre. The fields
 * viewWidth, progressWidth and scale must be nonzero before drawing shows anything; a layout
 * listener registered in init() is given this view.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.km.kmusic.R;

public class MoveVoiceProgressView extends View {

	private Paint paint;
	private Bitmap bgBitmap, progressBitmap;
	
	RectF progressRect, maskRect, bgRect;
	int viewWidth;
	float progressWidth;
	float scale;

	public MoveVoiceProgressView(Context context) {
		super(context);
		init();
	}
	
	public MoveVoiceProgressView(Context context, AttributeSet attrs) {
		// Inflated instances run init() from onFinishInflate instead.
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	private void init() {
		bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kedu, null);
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jindu, null);
		
		bgRect = new RectF();
		progressRect = new RectF();
		maskRect = new RectF();
		
		paint = new Paint();
		// White at alpha 0x33, roughly 20% opacity, for the mask.
		paint.setColor(0x33ffffff);
		
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new MoveVoiceProgressLayoutListener(this));
	}

	public void setProgress(int p) {
		// Inverts the input around 1000: p=1000 gives 0, p=950 gives 50, and p=1050 gives -50.
		int progress = (p - 1000) * -1;
	
		// Centres the indicator when progress is 0 and shifts it right by scale pixels per 50
		// units. With scale 10, progress 50 moves it 10px right of centre.
		progressRect.left = 1.0f*progress / 50 * scale + (viewWidth - progressWidth) / 2;
		progressRect.right = progressRect.left + progressWidth;
		if (progress == 0) {
			maskRect.left = maskRect.right = 0;
		} else if (progress < 0) {
			maskRect.right = viewWidth / 2.0f;
			maskRect.left = progressRect.right - progressWidth / 2;
		} else {
			maskRect.left = viewWidth / 2.0f;
			maskRect.right = progressRect.left + progressWidth / 2;
		}
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing until the view width is known.
		if (viewWidth == 0)
			return;
		
		canvas.drawBitmap(bgBitmap, null, bgRect, null);
		canvas.drawBitmap(progressBitmap, null, progressRect, null);
		canvas.drawRect(maskRect, paint);
	}
}
