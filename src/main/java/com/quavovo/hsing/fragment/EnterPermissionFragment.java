/*
 * Screen for choosing how a room may be entered: by anyone (type 1) or by password (type 2). The
 * initial type and password come from the arguments bundle and preselect one of two rows in
 * initViews. Picking the anyone row leaves at once through back. Picking the password row shows a
 * dialog that cannot be cancelled, and its PasswordConfirmListener stores the new four-digit
 * password and then goes back. The caller reads the result through getPermissionType and
 * getPassword.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.views.ConfirmDialog;

import java.security.SecureRandom;
import java.util.Random;

public class EnterPermissionFragment extends Fragment implements View.OnClickListener {
    private View anyoneLayout;
    private View passwordLayout;
    private ImageView anyoneIcon;
    TextView passwordText;
    private ImageView passwordIcon;
    // 1: anyone may enter, 2: password required
    private int initialPermissionType = 1;
    /**
     * Package-private so PasswordConfirmListener can store the confirmed password; it defaults to
     * the empty string.
     */
    String password = "";
    /**
     * Starts at 0 and is set only by a click, so getPermissionType returns 0 if the user leaves
     * without choosing, even when initialPermissionType was 2.
     */
    private int permissionType;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            initialPermissionType = args.getInt("extra_permi_type", 1);
            password = args.getString("extra_password", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_permission, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        anyoneLayout = getView().findViewById(R.id.anyone_layout);
        passwordLayout = getView().findViewById(R.id.password_layout);
        anyoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);

        // Both rows reuse one item layout, so each row's text and icon are looked up inside that
        // row by the same ids.
        TextView anyoneText = (TextView) anyoneLayout.findViewById(R.id.permission_tv);
        anyoneText.setText(R.string.anyone);
        anyoneIcon = (ImageView) anyoneLayout.findViewById(R.id.permission_iv);

        passwordText = (TextView) passwordLayout.findViewById(R.id.permission_tv);
        passwordText.setText(R.string.enter_by_passward);
        passwordIcon = (ImageView) passwordLayout.findViewById(R.id.permission_iv);

        // Any type other than 1 or 2 leaves both icons unselected.
        if (initialPermissionType == 1) {
            anyoneIcon.setSelected(true);
        } else if (initialPermissionType == 2) {
            passwordText.setText(String.format(getString(R.string.enter_by_passward_s), password));
            passwordIcon.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anyone_layout:
                // Choosing anyone resets the label and leaves immediately; the password field
                // itself keeps its value.
                if (!anyoneIcon.isSelected()) {
                    passwordText.setText(R.string.enter_by_passward);
                    passwordIcon.setSelected(false);
                    anyoneIcon.setSelected(true);
                    permissionType = 1;
                    getActivity().onBackPressed();
                }
                break;
            case R.id.password_layout:
                // Unlike the anyone row, this branch does not go back; the screen is left only
                // when the dialog is confirmed.
                if (!passwordIcon.isSelected()) {
                    anyoneIcon.setSelected(false);
                    passwordIcon.setSelected(true);
                    permissionType = 2;
                    // Four random digits; for example, the draws 4, 0, 1 and 8 give "4018". The
                    // password field changes only when the dialog is confirmed.
                    Random random = new SecureRandom();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < 4; i++) {
                        sb.append(random.nextInt(10));
                    }
                    showPasswordDialog(sb.toString());
                }
                break;
            default:
                break;
        }
    }

    private void showPasswordDialog(String password) {
        ConfirmDialog passwordDialog = new ConfirmDialog(getActivity());
        passwordDialog.setGravity(Gravity.CENTER);
        String messages = String.format(HSingApplication.getInstance().getString(R.string.create_kroom_pwd_tip_s), password);
        passwordDialog.setMessage(messages);
        passwordDialog.setGravity(Gravity.CENTER);
        // Back and outside touches do not close this dialog, so leaving it goes through the
        // confirm button.
        passwordDialog.setCancelable(false);
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setPositiveButton(HSingApplication.getInstance().getResources().getString(R.string.confirm), new PasswordConfirmListener(this, password));
        passwordDialog.show();
    }

    public int getPermissionType() {
        return permissionType;
    }

    public String getPassword() {
        return password;
    }
}
