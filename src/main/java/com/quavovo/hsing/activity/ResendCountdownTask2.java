/*
 * One tick of the verify screen's resend countdown. While counting and the count is positive, it
 * shows the count and decrements it. Otherwise it cancels the timer and restores the clickable
 * resend text.
 */
package com.quavovo.hsing.activity;

import com.km.kmusic.R;

class ResendCountdownTask2 implements Runnable {

    final VerifyActvity.CountdownTask holder;

    ResendCountdownTask2(VerifyActvity.CountdownTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.outer.countingDown && holder.outer.countdown > 0) {
            // The post-decrement shows the current value first; for example, countdown 60 shows 60
            // and leaves 59.
            holder.outer.resendTextView.setText(String.format(holder.outer.getString(R.string.resend_verify_code_d),
                    holder.outer.countdown--));
            holder.outer.resetResendText();
        } else {
            holder.outer.countdownTask.cancel();
            holder.outer.resendTextView.setClickable(true);
            holder.outer.resendTextView.setText(holder.outer.getString(R.string.resend_verify_code));
            holder.outer.highlightResendText();
        }
    }
}
