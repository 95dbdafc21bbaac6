/*
 * Callback that delivers an int value together with a KRoomUserInfo user.
 */
package com.quavovo.hsing.listener;

import com.quavovo.hsing.model.KRoomUserInfo;

public interface OnUserIntListener {
    void onUserInt(int value, KRoomUserInfo user);
}
