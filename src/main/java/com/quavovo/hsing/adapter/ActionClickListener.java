/*
 * Forwards a click to the owning RoomUserAdapter's listener as the clicked view's id and its
 * Integer tag, and does nothing when that listener is null.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final RoomUserAdapter holder;

     ActionClickListener(RoomUserAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
            if(holder.listener!=null){
            // The tag must be an Integer, because a null or non-Integer tag fails at the cast.
            holder.listener.onIntPair(v.getId(),(Integer) v.getTag());

        }

    }
}
