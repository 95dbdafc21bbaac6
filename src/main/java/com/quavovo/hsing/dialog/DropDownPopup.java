package com.quavovo.hsing.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.km.kmusic.R;

/**
 * The tip dropped below the rank list's title icon: what the list shows and how to pick a region.
 * A tap outside or Back closes it.
 */
public class DropDownPopup extends PopupWindow {

    public DropDownPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.drop_down_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationMessage);
    }
}
