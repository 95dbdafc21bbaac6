/*
 * Ends each pulse of a gift slot's count animation by reposting that slot's ticker. The delay is
 * 1000 ms when the count has just passed its target by one, otherwise 150 ms.
 */
package com.quavovo.hsing.views;

import android.view.animation.Animation;

class CountdownListener implements Animation.AnimationListener
{

    final GiftShowLayout owner;
    final int index;

    CountdownListener(GiftShowLayout layout, int index)
    {
        this.owner = layout;
        this.index = index;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The ticker shows the count and then increments it, so count equal to target + 1 means
        // the final number is on screen. The longer pause keeps it visible before the ticker
        // slides the slot out.
        if (owner.giftCounts[index] == owner.giftTargets[index] + 1)
        {
            owner.postDelayed(owner.tickers[index], 1000L);
        }
        else
        {
            owner.postDelayed(owner.tickers[index], 150L);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
