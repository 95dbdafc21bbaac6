/*
 * Shows a popup that slides up from the bottom, with a grid of share targets and a cancel label.
 * Grid item clicks go straight to the listener passed in, so the caller maps each position to an
 * action. The popup itself only handles dismissal: by the cancel label, or by a touch released
 * above the content panel.
 */
package com.quavovo.hsing.ui.songfriends;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.GridShareAdapter;
import com.quavovo.hsing.utils.ShareManager;

public class ShareMenuPopup extends PopupWindow implements OnClickListener, OnTouchListener {

    private Bitmap cover;
    private Activity activity;
    private View rootView;
    private GridView gridView;
    private GridShareAdapter adapter;
    private ShareManager shareHelper;

    public ShareMenuPopup(Activity activity, OnItemClickListener callback) {
        super(activity);
        this.activity = activity;
        shareHelper = new ShareManager((Activity) this.activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.friends_song_share_pop, null);
        setContentView(rootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.showFromBottom);
        // The backdrop is black at alpha 0x99, which is 153 of 255, about 60% opaque.
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        // Touches that reach the root view go to onTouch, which dismisses the popup when the touch
        // lands above the panel.
        rootView.setOnTouchListener(this);
        ((TextView) rootView.findViewById(R.id.pop_layout_cancel)).setOnClickListener(this);

        String[] names = null;
        int[] resIds = null;
        // The real_domain string resource decides the sixth target. names and resIds are parallel
        // arrays, so entries at the same index must stay matched, and their order is the position
        // order the callback receives.
        if (this.activity.getString(R.string.real_domain).equals("appbrand.example")) {
            names = new String[] {this.activity.getString(R.string.facebook), this.activity.getString(R.string.line), this.activity.getString(R.string.weixin_friends),
                    this.activity.getString(R.string.weixin_circle), this.activity.getString(R.string.copy_link), this.activity.getString(R.string.hsing_friends)};
            resIds = new int[] {R.drawable.share_fb_friends, R.drawable.share_to_line, R.drawable.ic_wx, R.drawable.ic_wx_circle,
                    R.drawable.share_copy_link, R.drawable.share_encore};
        } else {
            names = new String[] {this.activity.getString(R.string.facebook), this.activity.getString(R.string.line), this.activity.getString(R.string.weixin_friends),
                    this.activity.getString(R.string.weixin_circle), this.activity.getString(R.string.copy_link), this.activity.getString(R.string.zalo)};
            resIds = new int[] {R.drawable.share_fb_friends, R.drawable.share_to_line, R.drawable.ic_wx, R.drawable.ic_wx_circle,
                    R.drawable.share_copy_link, R.drawable.share_zalo};
        }

        adapter = new GridShareAdapter(this.activity, names, resIds);
        gridView = (GridView) rootView.findViewById(R.id.friend_song_share_pop_gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(callback);


        cover = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_launcher);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // y is measured in the root view's coordinates, so comparing it with the panel's top tests
        // whether the touch is above the panel. For example, with the panel's top at 400, a
        // release at y 250 dismisses and a release at y 500 does not.
        int height = rootView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }

        // Returning true consumes every touch on the root view, including touches that do not
        // dismiss.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pop_layout_cancel:
            dismiss();
            break;

        default:
            break;
        }
    }
}
