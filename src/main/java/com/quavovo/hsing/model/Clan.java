/*
 * Holds a clan's profile and stats, built either by constructors that set a few fields or by Gson
 * from a JSON object. parseToClan maps JSON keys directly to field names, so keys must match
 * familyname, fid, song_num, member_num, mClanLv and the rest exactly. Counts such as song_num and
 * member_num are kept as strings.
 */
package com.quavovo.hsing.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Clan implements Serializable {

	/**
	 * Gson skips static fields, so these constants never take values from JSON.
	 */
	public static final int CLAN_RANK_ONE = 1;
	public static final int CLAN_RANK_TWO = 2;
	public static final int CLAN_RANK_THREE = 3;
	private String familyname;
	private String description;
	private String avatar;
	private int fid;
	private String status;
	private String notice;
	private String song_num;
	private String member_num;

	public int mClanLv;//家族等级
	public int mClanRank;//家族排名
	public String mUrl;//家族url

	public Clan() {
	}

	public Clan(int fid, String familyname, String avatar) {
		super();
		this.fid = fid;
		this.familyname = familyname;
		this.avatar = avatar;
	}

	public Clan(String familyname, int clanLv, String member_num, String song_num,String description) {
		super();
		this.familyname = familyname;
		this.mClanLv = clanLv;
		this.member_num = member_num;
		this.song_num = song_num;
		this.description = description;
	}

	/**
	 * The JSONObject is turned back into text and reparsed by Gson. Keys with no matching field
	 * are ignored, and fields with no key keep their Java defaults. A value that cannot convert to
	 * its field type makes Gson throw JsonSyntaxException, which is not caught here.
	 */
	public static Clan parseToClan(JSONObject json) {
		Gson gson = new Gson();
		Clan clan = gson.fromJson(json.toString(), Clan.class);
		return clan;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getFamilyname() {
		return familyname;
	}

	public void setFamilyname(String familyname) {
		this.familyname = familyname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSong_num() {
		return song_num;
	}

	public void setSong_num(String song_num) {
		this.song_num = song_num;
	}

	public String getMember_num() {
		return member_num;
	}

	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}

	public int getmClanLv() {
		return mClanLv;
	}

	public void setmClanLv(int mClanLv) {
		this.mClanLv = mClanLv;
	}

	public int getmClanRank() {
		return mClanRank;
	}

	public void setmClanRank(int mClanRank) {
		this.mClanRank = mClanRank;
	}

}
