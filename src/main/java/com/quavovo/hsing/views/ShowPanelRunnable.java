/*
 * Deferred task that shows the chat input's gift panel, and does nothing if that panel is null at
 * run time.
 */
package com.quavovo.hsing.views;

import android.view.View;

class ShowPanelRunnable implements Runnable
{
    final ChatInputLayout layout;

    ShowPanelRunnable(ChatInputLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        if (layout.giftPanel != null)
        {
            layout.giftPanel.setVisibility(View.VISIBLE);
        }
    }
}
