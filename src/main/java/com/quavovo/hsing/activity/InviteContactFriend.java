/*
 * Screen for inviting phone contacts. It shows its layout under a toolbar whose title comes from
 * R.string.contacts2 and whose back action uses backListener.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.ToolbarUtils;

public class InviteContactFriend extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact_friend);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.contacts2, backListener);
    }


}
