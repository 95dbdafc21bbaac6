/*
 * Finishes a gift slot's slide-out by resetting its number text to 1. It then marks the slot free
 * again, using position + 1 as the pending type, so the worker can hand it the next queued item.
 */
package com.quavovo.hsing.views;

import android.view.animation.Animation;

class SlideOutListener implements Animation.AnimationListener
{

    final GiftShowLayout owner;
    final int position;

    SlideOutListener(GiftShowLayout outer, int position)
    {
        owner = outer;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        owner.numViews[position].setNumText("1");
        owner.setPending(position + 1, true);

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
