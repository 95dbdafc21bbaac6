/*
 * Shows an AdmireFragment for the user passed in the "userInfo" intent extra, under a toolbar with
 * a back button and the admire_rank title, and closes at once when that extra is missing.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.AdmireFragment;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ToolbarUtils;

public class AdmireActivity extends BasicActivity {

    private AdmireFragment admireFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admire);

        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.admire_rank, backListener);

        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        if (userInfo == null) {
            finish();
            return;
        }

        // The fragment gets only the uid, sex and charm value as int arguments under the extra_
        // keys, not the whole UserInfo.
        admireFragment = new AdmireFragment();
        Bundle args = new Bundle();
        args.putInt("extra_uid", userInfo.uid);
        args.putInt("extra_sex", userInfo.sex);
        args.putInt("extra_charm", userInfo.charmValue);
        admireFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.viewer, admireFragment).commit();
    }
}
