/*
 * Image span that sizes its line so the drawable sits vertically centered against the paint's text
 * height. It does this by rewriting the font metrics passed to getSize.
 */
package com.quavovo.hsing.views;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan
{

    public CenteredImageSpan(Drawable drawable)
    {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm)
    {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null)
        {
            // center the drawable vertically against the text height
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Example: bounds 60 tall with ascent -40 and descent 10 give realHeight 50,
            // driftHeight 5 and bottom 55. The line then gets ascent and top -55 and descent and
            // bottom 5, a 60-pixel box.
            int realHeight = pfm.descent - pfm.ascent;
            int driftHeight = (rect.bottom - rect.top - realHeight) / 2;
            int bottom = (rect.bottom - rect.top + realHeight) / 2;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = driftHeight;
            fm.descent = driftHeight;
        }
        // The advance width reported for the span is the drawable's right bound.
        return rect.right;
    }
}
