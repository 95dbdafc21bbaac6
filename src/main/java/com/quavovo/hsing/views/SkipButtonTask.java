/*
 * Deferred task that dismisses the given skip button when it runs.
 */
package com.quavovo.hsing.views;

class SkipButtonTask implements Runnable
{
    final SkipButton skipButton;

    SkipButtonTask(SkipButton skipButton)
    {
        this.skipButton = skipButton;
    }

    @Override
    public void run()
    {
        skipButton.dismiss();
    }
}
