/*
 * Screen for inviting Facebook friends. It shows its layout under a toolbar whose title comes from
 * R.string.Facebook and whose back action uses backListener.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.ToolbarUtils;

public class InviteFbFriend extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_fb_friend);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.Facebook, backListener);
    }
}
