/*
 * Draws a number as a row of digit images taken from GiftShowLayout.bitmaps, indexed by each
 * digit's value. setNumText picks the bitmaps and requests layout. onMeasure sizes the view from
 * the bitmap widths. The first onDraw after new text builds the drawing rectangles scaled to the
 * view's real height.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.hsing.utils.DensityUtils;

/**
 * @description 礼物数量
 */
public class GiftNum extends View {
    /**
     * Both arrays hold four slots, so the text must be at most four characters, and each must be a
     * decimal digit or parseInt throws.
     */
    private Bitmap[] digitBitmaps = new Bitmap[4];
    private String numText;
    private Paint paint;
    private RectF[] digitRects = new RectF[4];
    /**
     * When false, digitRects are stale for the current text and must be rebuilt before drawing.
     */
    private boolean layoutDone = true;

    public GiftNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setNumText(String text) {
        this.numText = text;
        for (int i = 0; i < text.length(); i++) {
            digitBitmaps[i] = GiftShowLayout.bitmaps[Integer.parseInt("" + text.charAt(i))];
        }
        layoutDone = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (numText != null) {
            // Measure specs are ignored: the height is a fixed 22dp, and the width adds each
            // bitmap's width plus a 1dp gap.
            int h = DensityUtils.dpToPx(22);
            int w = 0;
            for (int i = 0; i < numText.length(); i++) {
                w += digitBitmaps[i].getWidth() + DensityUtils.dpToPx(1);
            }
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rectangles are built here rather than in onMeasure because getHeight is only final after
        // layout. For example, a 30x40 bitmap in a 60px-high view gets a 45px-wide rectangle
        // (30*60/40).
        if (!layoutDone) {
            layoutDone = true;
            int w = 0;
            for (int i = 0; i < numText.length(); i++) {
                digitRects[i] = new RectF(w, 0, w +
                        digitBitmaps[i].getWidth() * getHeight() / digitBitmaps[i].getHeight(),
                        getHeight());
                w += digitRects[i].width() + DensityUtils.dpToPx(1);
            }
        }
        if (numText != null) {
            for (int i = 0; i < numText.length(); i++) {
                canvas.drawBitmap(digitBitmaps[i], null, digitRects[i], paint);
            }
        }
    }
}
