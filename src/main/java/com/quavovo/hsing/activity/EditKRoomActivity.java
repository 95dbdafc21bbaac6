/*
 * Hosts the KRoom editing screen. onCreate sets the toolbar title and adds an EditKRoomFragment
 * into the frame layout. Every back press goes through a confirmation dialog instead of closing
 * directly. Photo-picker results are forwarded to PhotoPicker before the superclass sees them, and
 * the dialog is dismissed in onDestroy.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.EditKRoomFragment;
import com.quavovo.hsing.utils.PhotoPicker;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ConfirmDialog;

/**
 * KROOM信息编辑页面
 */
public class EditKRoomActivity extends BasicActivity
{
    private EditKRoomFragment fragment;
    private ConfirmDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        ToolbarUtils.setBackTitleRes(getToolbar(), EditKRoomActivity.this, R.string.edit_kroom, backListener);

        showFragment();
    }

    /**
     * add EditKRoomFragment
     */
    public void showFragment()
    {
        // fragment manager
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragment = new EditKRoomFragment();
        ft.add(R.id.frame_layout, fragment, "EditKRoomFragment");
        // Allowing state loss avoids an exception if the commit happens after the activity state
        // has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed()
    {
        confirmExit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        dismissExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // PhotoPicker sees the result first, then super passes it on to fragments as usual.
        PhotoPicker.onPhotoResult(EditKRoomActivity.this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 放弃编辑KRoom对话框 */
    private ConfirmDialog createExitDialog(Context ctx)
    {
        exitDialog = new ConfirmDialog(this);
        exitDialog.setGravity(Gravity.CENTER);
        exitDialog.setMessage(R.string.exit_give_up_create);
        exitDialog.setNegativeButton(ctx.getString(R.string.cancel), new CancelEditRoomDialogListener(this));
        exitDialog.setPositiveButton(ctx.getString(R.string.confirm), new ConfirmEditRoomDialogListener(this));
        return exitDialog;
    }

    public void confirmExit()
    {
        // The dialog is built once and reused for later back presses; the isShowing check keeps it
        // from being shown twice.
        if (exitDialog == null)
        {
            exitDialog = createExitDialog(EditKRoomActivity.this);
        }
        if (!exitDialog.isShowing())
        {
            exitDialog.show();
        }
    }

    public void dismissExitDialog()
    {
        // exitDialog is null if back was never pressed, so there is nothing to dismiss.
        if (exitDialog != null)
        {
            exitDialog.dismiss();
        }
    }
}
