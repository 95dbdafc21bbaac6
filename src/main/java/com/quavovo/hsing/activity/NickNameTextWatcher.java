/*
 * Watches the nickname field of SetBriefInfoActivity2. It stores the trimmed character count in
 * genderIndex and the byte count from TextFormatUtils.getGbkByteLength in ageIndex. It warns once
 * when the byte count reaches 30 and shows the clear button only while text exists.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.views.LimitTextWatcher;
import com.quavovo.hsing.views.ToastUtils;

class NickNameTextWatcher extends LimitTextWatcher {
    final SetBriefInfoActivity2 activity;

    NickNameTextWatcher(SetBriefInfoActivity2 activity, EditText editText, int maxLength, boolean limitFlag) {
        super(editText, maxLength, limitFlag);
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.genderIndex = s.toString().trim().length();
        activity.ageIndex = TextFormatUtils.getGbkByteLength(s.toString().trim());
        // hasFocusFlag latches the toast: it fires on the first change at 30 bytes or more, and
        // again only after the count has dropped below 30.
        if (activity.ageIndex >= 30) {
            if (!activity.hasFocusFlag) {
                ToastUtils.show(HSingApplication.getInstance(),
                        R.string.nick_over_30_byte);
                activity.hasFocusFlag = true;
            }
        } else {
            activity.hasFocusFlag = false;
        }

        // With text present and nickFocused false, the clear button keeps its current visibility;
        // empty text always hides it.
        if (activity.genderIndex > 0) {
            if (activity.nickFocused) {
                activity.deleteNickButton.setVisibility(View.VISIBLE);
            }
        } else {
            activity.deleteNickButton.setVisibility(View.GONE);
        }
    }
}
