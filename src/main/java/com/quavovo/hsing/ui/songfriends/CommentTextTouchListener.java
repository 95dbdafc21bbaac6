/*
 * Touch listener that lets clickable spans inside a comment TextView respond to taps, while
 * touches outside a span keep the view's normal handling.
 */
package com.quavovo.hsing.ui.songfriends;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class CommentTextTouchListener implements View.OnTouchListener {
    final FriendsSongCommentAdapter adapter;

    CommentTextTouchListener(FriendsSongCommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        CharSequence text = ((TextView) v).getText();
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        TextView widget = (TextView) v;
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Only down and up events are hit-tested. The touch point is moved from view coordinates
        // into text-layout coordinates by subtracting the padding and adding the scroll offset.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // Maps the adjusted point to a line, then to a character offset within that line.
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

            // When a span covers the offset, both down and up are consumed so that the up event
            // reaches this listener; only the up event fires the first span's click.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                return true;
            }
        }

        // Moves, touches off any span and all other actions fall through unconsumed.
        return false;
    }
}
