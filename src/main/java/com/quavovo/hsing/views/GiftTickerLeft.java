/*
 * Slot 0 counter tick. Once the count passes its target, it clears the slot's id and key and
 * slides the slot out; otherwise it shows the count, increments it and starts the next pulse.
 */
package com.quavovo.hsing.views;

class GiftTickerLeft implements Runnable
{
    final GiftShowLayout owner;

    GiftTickerLeft(GiftShowLayout outer)
    {
        owner = outer;
    }

    @Override
    public void run()
    {
        if (owner.giftCounts[0] > owner.giftTargets[0])
        {
            owner.slotIds[0] = -1;
            owner.slotKeys[0] = null;
            owner.slideOutView(owner.giftViews[0], 0);
        }
        else
        {
            owner.numViews[0].setNumText("" + owner.giftCounts[0]);
            owner.giftCounts[0]++;
            owner.shrinkView(owner.giftLayouts[0], 0);
        }
    }
}
