/*
 * Callbacks for room events: chat messages, seat swaps, kicks and invitations. They also cover the
 * user list, joins, departures and updates, freed seats, room closure, errors and the end of
 * loading.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.KRoomUserInfo;

import java.util.List;

public interface KRoomListener {
	public abstract void onMessage(int period, int uid, String text);
	public abstract void onUserSwapped(KRoomUserInfo seat1, KRoomUserInfo seat2);
	public abstract void onUserKicked(KRoomUserInfo seat1, KRoomUserInfo seat2, int type, String reason);
	public abstract void onInvited(String name, KRoomUserInfo user, KRoomUserInfo seat, int type);
	
	public abstract void onUserList(List<KRoomUserInfo> users);
	public abstract void onUserJoined(KRoomUserInfo user);
	public abstract void onUserLeft(int uid);
	public abstract void onUserUpdated(KRoomUserInfo user);
	public abstract void onUserChanged(KRoomUserInfo user);
	public abstract void onSeatFreed(int seat);
	public abstract void onRoomClosed(int room);
	public abstract void onError();
	public abstract void onLoaded();
}
