/*
 * One past contest entry read from JSON, holding its title, detail page, cover, player counts,
 * status, and time windows for the game and for joining. Each key is optional, and a present key
 * of the wrong type throws JSONException to the caller.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoicePastRankItem {
	public String mType;
	public String mSubType;
	public int    mGameId;
	public long mGameStart;//比赛开始时间
	public long mGameEnd;//比赛结束时间
	public long mJoinStart;//报名开始时间
	public long mJoinEnd;//报名结束时间
	public String mTitle;//比赛名字
	public String mDetail;//比赛说明
	public int    mMaxPlayers;//上限人数
	public int    mNumPlayers;//当前报名人数
	public String mDetailUrl;//详情页面
	public String mHeadUrl;//游戏banner链接
	public long mNow;//游戏当前时间
	public int    mStatus;

	public static GoodVoicePastRankItem parseFromJson(JSONObject json) throws JSONException {
		GoodVoicePastRankItem goodVoicePastRankItem = new GoodVoicePastRankItem();
		if(json.has("id")){
			goodVoicePastRankItem.mGameId = json.getInt("id");
		}

		if(json.has("game_start")){
			// Every time key, including "now", is in seconds and multiplied by 1000 into
			// milliseconds, so all stored times share one unit; game_start 1700 becomes 1700000.
			goodVoicePastRankItem.mGameStart = json.getLong("game_start")*1000;
		}

		if(json.has("game_end")){
			goodVoicePastRankItem.mGameEnd = json.getLong("game_end")*1000;
		}
		if(json.has("title")){
			goodVoicePastRankItem.mTitle = json.getString("title");
		}
		if(json.has("detail")){
			goodVoicePastRankItem.mDetail = json.getString("detail");
		}

		if(json.has("max_players")){
			goodVoicePastRankItem.mMaxPlayers = json.getInt("max_players");
		}

		if(json.has("num_players")){
			goodVoicePastRankItem.mNumPlayers = json.getInt("num_players");
		}

		if(json.has("join_start")){
			goodVoicePastRankItem.mJoinStart = json.getLong("join_start") * 1000;
		}

		if(json.has("join_end")){
			goodVoicePastRankItem.mJoinEnd = json.getLong("join_end") * 1000;
		}

		// type and sub_type are kept as strings, not numbers.
		if(json.has("type")){
			goodVoicePastRankItem.mType = json.getString("type");
		}

		if(json.has("sub_type")){
			goodVoicePastRankItem.mSubType = json.getString("sub_type");
		}

		if(json.has("detail_url")){
			goodVoicePastRankItem.mDetailUrl = json.getString("detail_url");
		}

		if(json.has("now")){
			goodVoicePastRankItem.mNow = json.getLong("now") * 1000;
		}

		// status is stored as the raw integer.
		if(json.has("status")){
			goodVoicePastRankItem.mStatus = json.getInt("status");
		}

		// The "cover" key fills mHeadUrl.
		if(json.has("cover")){
			goodVoicePastRankItem.mHeadUrl = json.getString("cover");
		}
		return goodVoicePastRankItem;
	}

}
