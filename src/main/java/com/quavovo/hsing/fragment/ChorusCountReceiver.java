/*
 * Handles the two broadcasts that UserWorksFragment registers for. The accompany-count action
 * pushes a chorus count into the fragment's adapter. The update action requests the user's song
 * list again with id 203, the same call the fragment makes itself.
 */
package com.quavovo.hsing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavovo.hsing.cache.MySongRequest;

class ChorusCountReceiver extends BroadcastReceiver {
    private final UserWorksFragment fragment;

    ChorusCountReceiver(UserWorksFragment worksFragment){
        super();
        fragment=worksFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UserWorksFragment.accompanyCountAction.equals(intent.getAction())) {
            // The extra is parsed with Integer.valueOf and used as the chorus count. The
            // fragment's stored accompanyCount is passed with it unchanged.
            String str1 = intent.getStringExtra("chorusCount");
            fragment.adapter.setCounts(Integer.valueOf(str1).intValue(), fragment.accompanyCount);
        }
        if (UserWorksFragment.updateDataListAction.equals(intent.getAction()))
            if (fragment.adapter != null) {
                new MySongRequest(fragment.userInfo.uid,0, 203, 0).load();
            }
    }
}
