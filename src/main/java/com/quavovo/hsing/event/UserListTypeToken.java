/*
 * Gson type token whose captured generic type, List<KRoomUserInfo>, lets a user list parse into
 * typed elements.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.KRoomUserInfo;

import java.util.List;

class UserListTypeToken extends com.google.gson.reflect.TypeToken<List<KRoomUserInfo>> {
    UserListTypeToken(KRoomEventDispatcher owner) {
        this.owner = owner;
    }
    final KRoomEventDispatcher owner;
}
