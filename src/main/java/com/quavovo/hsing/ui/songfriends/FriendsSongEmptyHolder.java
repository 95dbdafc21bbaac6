package com.quavovo.hsing.ui.songfriends;

/**
 * Declares no fields or methods, so instances carry no state.
 */
class FriendsSongEmptyHolder {
}
