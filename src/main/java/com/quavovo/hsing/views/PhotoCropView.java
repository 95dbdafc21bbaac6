/*
 * One Matrix maps bitmap pixels to view coordinates. fitToFrame resets it after setBitmap or a
 * size change, and one-finger drags and ScaleListener pinches post translations and scales onto
 * it. After each change keepFrameCovered clamps it so the photo still covers the frame. onDraw
 * draws the photo through the matrix and dims everything outside the frame, and getCroppedBitmap
 * inverts the matrix to map the frame back into bitmap pixels.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a photo under a centred square frame; dragging moves it and pinching zooms it, always
 * keeping the frame covered. getCroppedBitmap returns the framed part, at most 720 x 720, like the
 * system crop PhotoPicker asks for on other devices.
 */
public class PhotoCropView extends View {

    /**
     * Caps the longer side of the crop in pixels; the shorter side is scaled by the same factor.
     */
    private static final int MAX_OUTPUT = 720;

    private Bitmap bitmap;
    /**
     * Only uniform scales and translations are ever applied, so MSCALE_X is the photo's one scale
     * factor and the matrix can always be inverted.
     */
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * The last pointer position in view coordinates; each drag step moves the photo by the
     * difference from it.
     */
    private float lastX, lastY;

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp outline converted to pixels.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitToFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    /** Centres the square frame and scales the photo to just cover it. */
    private void fitToFrame() {
        // Before the first layout the size is 0, so the work waits for onSizeChanged.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080 x 1920 view gives a side of 864 at left 108 and top 528.
        float side = Math.min(getWidth(), getHeight()) * 0.8f;
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        frame.set(left, top, left + side, top + side);
        // The larger ratio makes the shorter photo side fill the frame: a 2000 x 1000 photo in an
        // 864 frame gets max(0.432, 0.864) = 0.864 and becomes 1728 x 864.
        float scale = minScale();
        matrix.setScale(scale, scale);
        // Centres the scaled photo in the view, and so also on the frame, which is centred too.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    private float minScale() {
        return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    /** Keeps the photo at least as large as the frame and over all of it. */
    private void keepFrameCovered() {
        float[] values = new float[9];
        matrix.getValues(values);
        float min = minScale();
        if (values[Matrix.MSCALE_X] < min) {
            float factor = min / values[Matrix.MSCALE_X];
            // Zooming out past the minimum is undone around the frame's centre.
            matrix.postScale(factor, factor, frame.centerX(), frame.centerY());
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float dx = 0, dy = 0;
        // Once the photo is at least frame-sized, only one edge per axis can lie inside the frame,
        // so the else branches are enough.
        if (image.left > frame.left) dx = frame.left - image.left;
        else if (image.right < frame.right) dx = frame.right - image.right;
        if (image.top > frame.top) dy = frame.top - image.top;
        else if (image.bottom < frame.bottom) dy = frame.bottom - image.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // The left and right strips run only between the frame's top and bottom, so no area is
        // dimmed twice.
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress is up to date when a move is
        // checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                // Updated even while pinching, so a drag that follows does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on dragging from the finger that stays, without a jump.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            default:
                break;
        }
        // Returning true from the down event keeps the rest of the gesture coming to this view.
        return true;
    }

    /** The part of the photo inside the frame, scaled down to at most 720 x 720. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF src = new RectF(frame);
        inverse.mapRect(src);
        // Rounding can push the edges past the bitmap, so the start is clamped at 0 and the size
        // to what remains, with at least 1 pixel.
        int x = Math.max(0, Math.round(src.left));
        int y = Math.max(0, Math.round(src.top));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(src.width())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(src.height())));
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        if (w > MAX_OUTPUT || h > MAX_OUTPUT) {
            // Example: a 1500 x 1500 crop gives a scale of 0.48 and comes out at 720 x 720.
            float scale = Math.min((float) MAX_OUTPUT / w, (float) MAX_OUTPUT / h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        return cropped;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scales about the fingers' focus point, and keepFrameCovered then pulls the edges
            // back over the frame.
            matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            keepFrameCovered();
            invalidate();
            // Returning true makes the next scale factor relative to this step rather than to the
            // start of the pinch.
            return true;
        }
    }
}
