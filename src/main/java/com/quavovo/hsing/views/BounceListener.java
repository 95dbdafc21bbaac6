/*
 * Animation callback in a gift slot's count pulse. When the bounce scale animation on a slot's
 * view ends, it starts the settle animation on the same view and slot position. Start and repeat
 * events are ignored.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.view.animation.Animation;

class BounceListener implements Animation.AnimationListener
{
    final GiftShowLayout owner;
    final View target;
    final int position;

    BounceListener(GiftShowLayout outer, View target, int position)
    {
        this.owner = outer;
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
        owner.settleView(target, position);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
