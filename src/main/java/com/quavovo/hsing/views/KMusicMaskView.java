/*
 * Loading overlay for the singing flow. It draws a filled circle, a grey ring, an orange progress
 * arc starting at the top, a centred percentage and a rotating tip line, and it consumes every
 * touch. Sizes and positions are worked out once in onFinishInflate, so the view must be inflated
 * from XML before it draws. setDownloadProgress and nextTip change the state and call
 * postInvalidate, which may be called from a non-UI thread.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.DensityUtils;

/**
 * 类描述: K歌过程的LoadingView
 */
public class KMusicMaskView extends View {
    private Paint fillPaint;
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint percentPaint;
    private Paint tipsPaint;

    private int innerRadius;
    private int ringRadius;
    private int strokeWidth;

    private int lightColor = 0xffeaf6fd;
    private int darkColor = 0xff35a2e7;
    /**
     * Colour of the grey background ring.
     */
    private int ringColor = 0xff6f6863;//灰色

    private int centerX;
    private int centerY;

    private RectF arcRect;
    /**
     * Sweep of the progress arc, in degrees.
     */
    private int progressSweep;

    private String percentText;
    private int percentX;
    private int percentY;

    private String[] tips;
    private int tipIndex;
    private int tipsX;
    private int tipsY;

    public KMusicMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
    }

    private void initLayout() {
        strokeWidth = DensityUtils.dpToPxLegacy(getContext(), 3);
        innerRadius = DensityUtils.dpToPxLegacy(getContext(), 68);
        // The centre is taken from the screen width, not the view's width, so it lines up only
        // when the view spans the screen. At density 1, centerY is 120 + 68 + 3 + 48 = 239px.
        centerX = DensityUtils.getScreenWidthLegacy(getContext()) / 2;
        centerY = DensityUtils.dpToPxLegacy(getContext(), 120) + innerRadius + strokeWidth +
                DensityUtils.dpToPxLegacy(getContext(), 48);

        // The ring and the progress arc share this radius, so the arc is drawn on top of the ring.
        ringRadius = innerRadius + strokeWidth;
        arcRect = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius,
                centerY + ringRadius);

        fillPaint = new Paint();
        fillPaint.setColor(HSingApplication.getInstance().getResources().getColor(
                R.color.multiple_1));
        fillPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(HSingApplication.getInstance().getResources().getColor(R.color.orange));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        percentPaint = new Paint();
        percentPaint.setColor(getResources().getColor(R.color.orange));
        percentPaint.setTextSize(DensityUtils.dpToPxLegacy(getContext(), 36));
        percentPaint.setAntiAlias(true);

        tipsPaint = new Paint();
        tipsPaint.setColor(getResources().getColor(R.color.pure_white));
        tipsPaint.setTextSize(DensityUtils.dpToPxLegacy(getContext(), 14));
        tipsPaint.setAntiAlias(true);

        percentText = "0%";
        percentX = (int) ((DensityUtils.getScreenWidthLegacy(getContext()) - percentPaint
                .measureText(percentText)) / 2);
        // Ascent is negative, so this baseline puts the text's vertical middle on centerY.
        percentY = (int) (centerY + (percentPaint.descent() - percentPaint.ascent()) / 2 -
                percentPaint.descent());

        // The tips array must not be empty, because tips[0] is measured here and drawn in onDraw.
        tips = getResources().getStringArray(R.array.downloading_tips);
        tipsX = (int) ((DensityUtils.getScreenWidthLegacy(getContext()) - tipsPaint
                .measureText(tips[0])) / 2);
        // The tip baseline sits 12dp below the ring's outer edge, plus one line height.
        tipsY = (int) (centerY + innerRadius + strokeWidth + DensityUtils.dpToPxLegacy(
                getContext(), 12) + (tipsPaint.descent() - tipsPaint.ascent()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise.
        canvas.drawArc(arcRect, -90, progressSweep, false, progressPaint);
        canvas.drawText(percentText, percentX, percentY, percentPaint);
        canvas.drawText(tips[tipIndex], tipsX, tipsY, tipsPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //intercept all touch event
        return true;
    }

    /**
     * 设置下载进度
     *
     * @param progress 下载进度
     */
    public void setDownloadProgress(int progress) {
        // The multiplication comes before the integer division, which keeps precision. For
        // example, 100 gives 360 degrees, 50 gives 180, and 1 gives 3.
        progressSweep = progress * 18 / 5;
        percentText = progress + "%";
        // The percent text is centred again because its width changes with the number of digits.
        percentX = (int) ((DensityUtils.getScreenWidthLegacy(getContext()) - percentPaint
                .measureText(percentText)) / 2);
        postInvalidate();
    }

    /**
     * 下一个tip
     */
    public void nextTip() {
        // Wraps back to the first tip after the last one, and the new tip is centred again by its
        // own width.
        tipIndex++;
        if (tipIndex >= tips.length) {
            tipIndex = 0;
        }
        tipsX = (int) ((DensityUtils.getScreenWidthLegacy(getContext()) - tipsPaint
                .measureText(tips[tipIndex])) / 2);
        postInvalidate();
    }
}
