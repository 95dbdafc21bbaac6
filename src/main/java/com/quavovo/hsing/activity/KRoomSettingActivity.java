/*
 * Shows one K-room setting page chosen by the intent's "extra_setting_type": types 10, 11 and 13
 * show AdminVipFragment with extra_type 0, 1 and 2, and type 12 shows EnterPermissionFragment.
 * When the intent carries a non-empty list of room users, onCreate shows a loading dialog,
 * collects their uids and hands them to KRoomSettingLoadRunnable on a long-task executor instead
 * of showing a page directly. Otherwise showSettingFragment runs at once. Leaving the permission
 * page with back compares the chosen type with the one it opened with and sends any change through
 * KRoomJNI.changeRoomType.
 */
package com.quavovo.hsing.activity;

import JNI.pack.KRoomJNI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.km.kmusic.R;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.fragment.AdminVipFragment;
import com.quavovo.hsing.fragment.EnterPermissionFragment;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.LoadingDialog2;

import java.util.ArrayList;

public class KRoomSettingActivity extends BasicActivity {
    private AdminVipFragment adminVipFragment;
    private EnterPermissionFragment permissionFragment;
    /**
     * Defaults to 0, which matches no case in showSettingFragment, so nothing is added and an
     * empty transaction is committed.
     */
    private int settingType = 0;
    private int permissionType;
    private String password;
    /**
     * Package-visible, and allocated only on the loading path. When onCreate shows the page
     * directly, the fragments receive null under "extra_admin_vip_list".
     */
    ArrayList<KRoomUserInfo> adminVipList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (getIntent() != null) {
            settingType = getIntent().getIntExtra("extra_setting_type", 0);
            ArrayList<KRoomUserInfo> kruList = (ArrayList<KRoomUserInfo>) getIntent().getSerializableExtra("extra_admin_vip_list");
            // A null or empty list skips the loading dialog and the background task.
            if (kruList != null && kruList.size() != 0) {
                ArrayList<Integer> uidList = new ArrayList<>();
                adminVipList = new ArrayList<>();
                for (KRoomUserInfo kru : kruList) {
                    uidList.add(kru.getUid());
                }
                int count = kruList.size();
                LoadingDialog2.show(this, R.string.loading, true);
                TaskExecutors.getInstance().executeLong(new KRoomSettingLoadRunnable(this, uidList, count, kruList));
            } else {
                showSettingFragment();
            }
        }
    }

    final void showSettingFragment() {
        Bundle roomInfoBundle = new Bundle();
        boolean isRoomOwner = getIntent().getBooleanExtra("extra_is_room_owner", false);
        roomInfoBundle.putBoolean("extra_is_room_owner", isRoomOwner);
        roomInfoBundle.putSerializable("extra_admin_vip_list", adminVipList);
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        // Whatever is already in the frame after a recreation is reused, and the new fragment and
        // its bundle are dropped. Types 10, 11 and 13 only test for AdminVipFragment, so a reused
        // one keeps its original extra_type.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        switch (settingType) {
        case 10:
            ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.kroom_admin, backListener);
            adminVipFragment = new AdminVipFragment();
            roomInfoBundle.putInt("extra_type", 0);
            adminVipFragment.setArguments(roomInfoBundle);
            if (existing instanceof AdminVipFragment) adminVipFragment = (AdminVipFragment) existing;
            else tran.add(R.id.frame_layout, adminVipFragment, "AdminVipFragment");
            break;
        case 11:
            ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.kroom_vip, backListener);
            adminVipFragment = new AdminVipFragment();
            roomInfoBundle.putInt("extra_type", 1);
            adminVipFragment.setArguments(roomInfoBundle);
            if (existing instanceof AdminVipFragment) adminVipFragment = (AdminVipFragment) existing;
            else tran.add(R.id.frame_layout, adminVipFragment, "AdminVipFragment");
            break;
        case 12:
            ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.kroom_enter_permission, backListener);
            permissionFragment = new EnterPermissionFragment();
            Bundle permissionBd = new Bundle();
            // Kept as the starting type, which onBackPressed compares against; it defaults to 1.
            permissionType = getIntent().getIntExtra("extra_permi_type", 1);
            password = getIntent().getStringExtra("extra_password");
            permissionBd.putInt("extra_permi_type", permissionType);
            permissionBd.putString("extra_password", password);
            permissionFragment.setArguments(permissionBd);
            if (existing instanceof EnterPermissionFragment) permissionFragment = (EnterPermissionFragment) existing;
            else tran.add(R.id.frame_layout, permissionFragment, "EnterPermissionFragment");
            break;
        case 13:
            ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.black_users, backListener);
            adminVipFragment = new AdminVipFragment();
            roomInfoBundle.putInt("extra_type", 2);
            adminVipFragment.setArguments(roomInfoBundle);
            if (existing instanceof AdminVipFragment) adminVipFragment = (AdminVipFragment) existing;
            else tran.add(R.id.frame_layout, adminVipFragment, "AdminVipFragment");
            break;
        }
        // Committing allowing state loss lets the page be added even if this runs after the state
        // has been saved.
        tran.commitAllowingStateLoss();
    }
    
    @Override
    public void onBackPressed() {
        // Apply a changed enter permission when leaving the permission page
        if(settingType == 12) {
            // Only a switch between types 1 and 2 is sent. Opened as 2 and left as 1 sends (1,
            // ""). Opened as 1 and left as 2 sends (2) with the fragment's password. Leaving the
            // type unchanged, or any other value, sends nothing.
            int currentPmType = permissionFragment.getPermissionType();
            switch (currentPmType) {
            case 1:
                if(permissionType == 2) {
                    KRoomJNI.changeRoomType(1, "");
                }
                break;
            case 2:
                if(permissionType == 1) {
                    KRoomJNI.changeRoomType(2, permissionFragment.getPassword());
                }
                break;
            }
        }
        // Called after the room-type change, so the change is sent before the activity closes.
        super.onBackPressed();
    }
}
