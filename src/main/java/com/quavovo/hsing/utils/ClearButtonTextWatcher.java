/*
 * Shows its button while the text holds anything besides whitespace and hides it with GONE
 * otherwise; ToolbarUtils.addSearchBar attaches it to the search field's delete button.
 */
package com.quavovo.hsing.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

final class ClearButtonTextWatcher implements TextWatcher {
    final Button button;

    ClearButtonTextWatcher(Button button) {
        this.button = button;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Trimming makes blank input count as empty, so typing only spaces keeps the button
        // hidden.
        String content = s.toString().trim();
        if (content.length() > 0) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
