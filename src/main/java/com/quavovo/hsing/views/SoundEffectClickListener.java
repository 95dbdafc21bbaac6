/*
 * Click handler for sound effect items. It reads the item's position (keyed by the view's own id)
 * and a touch flag from view tags, and notifies the listener only when the position differs from
 * the current selection.
 */
package com.quavovo.hsing.views;

import android.view.View;

import com.km.kmusic.R;

class SoundEffectClickListener implements View.OnClickListener
{
    final SoundEffectView view;

    SoundEffectClickListener(SoundEffectView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        int position = (Integer) v.getTag(v.getId());
        boolean fromTouch = (Boolean) v.getTag(R.id.tag_id_position);
        if (position != view.selectedIndex)
        {
            view.listener.onEffectSelected(position, fromTouch);
        }
    }
}
