/*
 * Confirm handler for EnterPermissionFragment's password dialog: it closes the dialog, commits the
 * generated password to the fragment, shows it in the password row label, and then leaves the
 * screen through back.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.views.ConfirmDialog2;

class PasswordConfirmListener implements DialogHelper.DialogClickListener {
    final EnterPermissionFragment fragment;
    final String password;

    PasswordConfirmListener(EnterPermissionFragment fragment, String password) {
        this.fragment = fragment;
        this.password = password;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int index) {
        dialog.cancel();
        // Until this runs, the fragment keeps its previous password, so getPassword reflects only
        // a confirmed choice.
        fragment.password = password;
        fragment.passwordText.setText(String.format(fragment.getString(R.string.enter_by_passward_s), fragment.password));
        fragment.getActivity().onBackPressed();
    }
}
