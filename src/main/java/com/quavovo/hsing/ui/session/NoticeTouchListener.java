/*
 * Touch handler for notice text views that maps a touch point to a character offset in the text
 * layout and checks for a ClickableSpan there. Links inside the text then respond without a
 * movement method being set on the view.
 */
package com.quavovo.hsing.ui.session;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class NoticeTouchListener implements View.OnTouchListener {
    final SessionNoticeAdapter adapter;

    NoticeTouchListener(SessionNoticeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touches on clickable spans and fires the span on release
        int action = event.getAction();
        CharSequence text = ((TextView)v).getText();
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        TextView widget = (TextView)v;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Turns view coordinates into layout coordinates by removing padding and adding scroll.
        // For example, a touch at x=50 with 10px left padding and no scroll lands at layout x=40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // The range off..off returns the spans that touch that character offset. Only the
            // first of them is clicked.
            ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                return true;
            }
        }
        return false;
    }
    
}
