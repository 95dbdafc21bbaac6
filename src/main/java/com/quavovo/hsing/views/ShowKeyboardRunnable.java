/*
 * Deferred task that switches the chat input's emoji button to the keyboard icon and makes the
 * emoji panel visible.
 */
package com.quavovo.hsing.views;

import android.view.View;

import com.km.kmusic.R;

class ShowKeyboardRunnable implements Runnable
{
    final ChatInputLayout layout;

    ShowKeyboardRunnable(ChatInputLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        layout.emojiButton.setBackgroundResource(R.drawable.news_ic_kb);
        layout.emojiLayout.setVisibility(View.VISIBLE);
    }
}
