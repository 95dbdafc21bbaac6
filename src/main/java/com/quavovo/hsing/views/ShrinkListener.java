/*
 * Links the first two steps of a gift slot's count pulse. When the shrink animation ends, it
 * starts the bounce animation on the same view and slot. Start and repeat events do nothing.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.view.animation.Animation;

class ShrinkListener implements Animation.AnimationListener
{
    final GiftShowLayout owner;
    final View target;
    final int position;

    ShrinkListener(GiftShowLayout outer, View target, int position)
    {
        owner = outer;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        owner.bounceView(target, position);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
