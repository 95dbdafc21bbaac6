/*
 * Slot 1 counter tick. Once the count passes its target, it clears the slot's id and key and
 * slides the slot out; otherwise it shows the count, increments it and starts the next pulse.
 */
package com.quavovo.hsing.views;

class GiftTickerRight implements Runnable
{
    final GiftShowLayout owner;

    GiftTickerRight(GiftShowLayout outer)
    {
        owner = outer;
    }

    @Override
    public void run()
    {
        if (owner.giftCounts[1] > owner.giftTargets[1])
        {
            owner.slotIds[1] = -1;
            owner.slotKeys[1] = null;
            owner.slideOutView(owner.giftViews[1], 1);
        }
        else
        {
            owner.numViews[1].setNumText("" + owner.giftCounts[1]);
            owner.giftCounts[1]++;
            owner.shrinkView(owner.giftLayouts[1], 1);
        }
    }
}
