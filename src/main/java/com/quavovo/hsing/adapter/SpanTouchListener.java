/*
 * Lets a TextView's ClickableSpans react to taps. On press or release it maps the touch point to a
 * character offset in the text layout and looks for clickable spans at that offset. It consumes
 * the press so that the release is delivered to it, and fires the first span's onClick only on
 * release.
 */
package com.quavovo.hsing.adapter;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class SpanTouchListener implements View.OnTouchListener {

	final ListenerAdapter owner;
	
	SpanTouchListener(ListenerAdapter listenerAdapter) {
		
		this.owner = listenerAdapter;
		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    int action = event.getAction();
	    CharSequence text = ((TextView) v).getText();
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
        TextView tv = (TextView) v;

        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN){
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates become layout coordinates by removing padding and adding scroll,
            // e.g. x of 50 with 10 pixels of left padding and no scroll gives 40.
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            int position = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

            ClickableSpan[] links = buffer.getSpans(position, position, ClickableSpan.class);

            if (links.length != 0) {
                if(action == MotionEvent.ACTION_UP){
                    links[0].onClick(tv);
                }
                return true;
            }
        }

		// Touches on plain text, and actions other than press and release, return false so the
		// view handles them normally.
		return false;
	}

}
