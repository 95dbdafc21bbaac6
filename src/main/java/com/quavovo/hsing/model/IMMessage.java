/*
 * Chat message record with ids, speaker and opposite names, body, delivery status and timestamps.
 * It maps its type and status onto one of fifteen list view types. setItemViewType reads type and,
 * through isSent, status, so both must be set before calling it. The result is stored in
 * mItemViewType.
 */
package com.quavovo.hsing.model;

public class IMMessage {

	public final static int ITEM_VIEW_TYPE_TEXT_SEND = 0;
	public final static int ITEM_VIEW_TYPE_TEXT_RECEIVE = 1;
	public final static int ITEM_VIEW_TYPE_SHARE_SEND = 2;
	public final static int ITEM_VIEW_TYPE_SHARE_RECEIVE = 3;
	public final static int ITEM_VIEW_TYPE_INVITE_SEND = 4;
	public final static int ITEM_VIEW_TYPE_INVITE_RECEIVE = 5;
	public final static int ITEM_VIEW_TYPE_TIMESTAMP = 6;
	public final static int ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE = 7;
	public final static int ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE = 8;
	public final static int ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND = 9;
	public final static int ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE = 10;
	public final static int ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND = 11;
	public final static int ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE = 12;
	public final static int ITEM_VIEW_TYPE_SHARE_CLAN_SEND = 13;
	public final static int ITEM_VIEW_TYPE_SHARE_CLAN_RECEIVE = 14;
	public long _id;
	public int mItemViewType;
	// 消息所属群id
	public int groupId;
	// 消息的对方id
	public int oppositeId;
	// 消息发言者id
	public int speakerId;
	public String speakerName;
	public String oppositeName;
	public int read;
	// 手机号
	public String number;
	// 消息类型
	public int type;
	// 消息发送状态
	public int status;
	// 消息内容
	public String body;
	public String info;
	public int errorCode;
	public long fileTag;
	public long duration;
	public int SubType;
	public int SentMsgId;
	// 文件大小
	public long size;
	public long timestamp;
	public boolean isOnLine;
	public boolean deprecated = false;
	
	/**
	 * A group id of 0 marks a one-to-one message; any other value marks a group message.
	 */
	public boolean isGroupChat() {
		return groupId != 0;
	}
	
	public String displayBody(){
		return body;
	}

	@Override
	public String toString() {
		return "IMMessage [_id=" + _id + ", groupId=" + groupId
				+ ", oppositeId=" + oppositeId + ", speakerId=" + speakerId
				+ ", number=" + number + ", type=" + type + ", status="
				+ status + ",  body=" + body + ", fileTag=" + fileTag
				+ ", duration=" + duration + ", size=" + size + ", timestamp="
				+ timestamp + ", read=" + read + ", errorCode=" + errorCode
				+ ", deprecated=" + deprecated + ", speakerName=" + speakerName
				+ "]";
	}
	
	/**
	 * Types 35, 40, 54, 41, 51 and 52 choose a send or receive layout from isSent. Types 50 and 53
	 * always use a receive layout, whatever the status. Every other type falls back to the text
	 * layouts. Example: type 40 with status 5 gives ITEM_VIEW_TYPE_SHARE_SEND (2). The same type
	 * with status 0 gives ITEM_VIEW_TYPE_SHARE_RECEIVE (3).
	 */
	public void setItemViewType(){
		switch (type) {
		case 35:
			if(isSent()){
				this.mItemViewType = ITEM_VIEW_TYPE_TEXT_SEND;
			}else{
				this.mItemViewType = ITEM_VIEW_TYPE_TEXT_RECEIVE;
			}
			break;
		case 40:
			if(isSent()){
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_SEND;
			}else{
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_RECEIVE;
			}
			break;
		case 54:
			if(isSent()){
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_CLAN_SEND;
			}else{
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_CLAN_RECEIVE;
			}
			break;
		case 41:
			if(isSent()){
				this.mItemViewType = ITEM_VIEW_TYPE_INVITE_SEND;
			}else{
				this.mItemViewType = ITEM_VIEW_TYPE_INVITE_RECEIVE;
			}
			break;
		case 50:
			this.mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE;
			break;
		case 53:
			this.mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE;
			break;
		case 51:
			if(isSent()){
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND;
			}else{
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE;
			}
			break;
		case 52:
			if(isSent()){
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND;
			}else{
				this.mItemViewType = ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE;
			}
			break;
		default:
			if(isSent()){
				this.mItemViewType = ITEM_VIEW_TYPE_TEXT_SEND;
			}else{
				this.mItemViewType = ITEM_VIEW_TYPE_TEXT_RECEIVE;
			}
			break;
		}
	}
	
	/**
	 * Only statuses 3, 5, 6 and 7 count as sent. Any other status, including the default 0, is
	 * treated as received.
	 */
	public boolean isSent() {
		return status == 7
				|| status == 5
				|| status == 6
				|| status == 3;
	}
}
