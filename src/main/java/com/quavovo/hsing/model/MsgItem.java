/*
 * Serializable chat message holding a sender, a receiver, text and a subtype, plus the set of
 * message type codes 0 to 4.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class MsgItem implements Serializable {

	public final static int MSG_TYPE_CHAT = 0;
	public final static int MSG_TYPE_NOTIFY = 1;
	public final static int MSG_TYPE_NOTICE = 2;
	public final static int MSG_TYPE_QUEUE = 3;
	public final static int MSG_TYPE_BLANK_VIEW = 4;

	public KRoomUserInfo fromUser;
	public KRoomUserInfo toUser;
	public int subType;
	public String content;

	/**
	 * Lists the five type codes in value order, so typeList[i] == i for each of them.
	 */
	public static int[] typeList = new int[] { MSG_TYPE_CHAT, MSG_TYPE_NOTIFY,
			MSG_TYPE_NOTICE, MSG_TYPE_QUEUE, MSG_TYPE_BLANK_VIEW, };

	/**
	 * The argument order puts content before subType, which differs from the field declaration
	 * order.
	 */
	public MsgItem(KRoomUserInfo fromUser, KRoomUserInfo toUser,
			String content, int subType) {
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.subType = subType;
		this.content = content;
	}

	public KRoomUserInfo getFromUser() {
		return fromUser;
	}

	public void setFromUser(KRoomUserInfo fromUser) {
		this.fromUser = fromUser;
	}

	public KRoomUserInfo getToUser() {
		return toUser;
	}

	public void setToUser(KRoomUserInfo toUser) {
		this.toUser = toUser;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
