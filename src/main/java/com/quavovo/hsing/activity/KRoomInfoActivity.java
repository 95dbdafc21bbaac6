/*
 * Hosts one KRoomInfoFragment under a semi-transparent toolbar, gives it the launching intent's
 * "extra_kroom_info" as arguments, and forwards activity results to it.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.KRoomInfoFragment;
import com.quavovo.hsing.utils.ToolbarUtils;

public class KRoomInfoActivity extends BasicActivity {
    private KRoomInfoFragment infoFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_toolbar_flow);
        // ARGB with alpha 0x66, roughly 40% opaque black.
        getToolbar().setBackgroundColor(0x66000000);
        ToolbarUtils.setTitleResWithBackIcon(getToolbar(), this, R.string.kroom_information, getResources().getDrawable(R.drawable.selector_ab_back_btn), backListener);
        // After recreation the fragment manager restores the tagged fragment, and returning here
        // keeps a second copy from being added.
        infoFragment = (KRoomInfoFragment) getSupportFragmentManager().findFragmentByTag("KRoomInfoFragment");
        if (infoFragment != null) {
            return;
        }
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        infoFragment = new KRoomInfoFragment();
        if(getIntent() != null) {
            Bundle args = new Bundle();
            args.putSerializable("extra_kroom_info", getIntent().getSerializableExtra("extra_kroom_info"));
            infoFragment.setArguments(args);
        }
        tran.add(R.id.frame_layout, infoFragment, "KRoomInfoFragment");
        tran.commitAllowingStateLoss();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // infoFragment is set on both onCreate paths, either found by tag or newly created, so
        // results always reach the fragment on screen.
        infoFragment.onActivityResult(requestCode, resultCode, data);
    }
}
