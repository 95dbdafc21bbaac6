/*
 * Plain holder for one group member's uid, name, role, game name, team, signature, type and num.
 */
package com.quavovo.hsing.model;

public class GroupMemberBean {

	public int uid;
	public String name;
	public int role;
	public String gameName;
	public int team;
	public String signature;
	public int type;
	public int num;

	public GroupMemberBean() {
	}
	
	public GroupMemberBean(int uid, String name, int role, String gameName,
			int team, String signature, int onlineState) {
		super();
		this.uid = uid;
		this.name = name;
		this.role = role;
		this.gameName = gameName;
		this.team = team;
		this.signature = signature;
		// The onlineState argument is stored in type.
		this.type = onlineState;
		this.num = num;
	}
}
