/*
 * Opens HotMusicActivity from MainActivity and replaces the default transition with a
 * bottom-to-top enter animation. overridePendingTransition must come right after startActivity to
 * apply to it.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.view.View;

import com.km.kmusic.R;

class MainOpenHotMusicListener implements View.OnClickListener {
    final MainActivity activity;

    MainOpenHotMusicListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, HotMusicActivity.class);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.act_bottom2top_enter, R.anim.act_top_exit);
    }
}
