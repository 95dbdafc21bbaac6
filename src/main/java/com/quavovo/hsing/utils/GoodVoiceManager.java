/*
 * Wraps the GoodVoice game actions of the server API. Each request method sends a GET to
 * ApiUrls.indexUrl with uid, token and an action name, and onResult turns the reply into a call on
 * every registered GoodVoiceListener. A reply counts as successful only when the HTTP code is 200,
 * the body parses and JsonResponseUtils reports status 0; the values then come from response_data.
 * The request tag carries a value back to the listener: the game id for game results and the
 * status filter for my song list. One lazily created instance holds the listener list.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoiceManager implements HttpHelper2.ResultCallback {
	/**
	 * Request codes pass through HttpHelper2 and select the parsing branch in onResult, so each
	 * must stay distinct.
	 */
	private static final int HTTP_GOODVOICE_GETGAMERESULT = 1;
	private static final int HTTP_GOODVOICE_GETGAMELIST = 2;
	private static final int HTTP_GOODVOICE_LISTENSONG = 3;
	private static final int HTTP_GOODVOICE_RATESONG = 4;
	private static final int HTTP_GOODVOICE_CURRENTGAMEINFO = 5;
	private static final int HTTP_GOODVOICE_MYSONGLIST = 6;
	private static final int HTTP_GOODVOICE_MYGAMERANK = 7;
	private static final int HTTP_GOODVOICE_JOINGAME = 8;
	private static final int HTTP_GOODVOICE_TOTALAMOUNT = 9;
	private static GoodVoiceManager instance;
	
	/**
	 * Iterated directly in onResult, so a listener that adds or removes listeners inside a
	 * callback may cause ConcurrentModificationException.
	 */
	private ArrayList<GoodVoiceListener> listeners = new ArrayList<GoodVoiceListener>();
	
	private GoodVoiceManager() {
		
	}
	
	public static GoodVoiceManager getInstance() {
		if (null == instance)	{
			synchronized (GoodVoiceManager.class) {
				if (null == instance)
					instance = new GoodVoiceManager();
			}
		}
		return instance;
	}
	
	/**
	 * Duplicates are ignored, so each listener gets one callback per response.
	 */
	public void addListener(GoodVoiceListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeListener(GoodVoiceListener listener) {
		listeners.remove(listener);
	}
	
	public void rateSong(int gid, int sid, int rate) {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.RateSong");
		params.put("game_id", gid);
		params.put("song_id", sid);
		params.put("rate", rate);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_RATESONG, null);
	}
	
	public void listenSong(int gid) {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.ListenSong");
		params.put("game_id", gid);
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_LISTENSONG, null);
	}
	
	public void getGameList() {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.GetGameList");
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_GETGAMELIST, null);
	}
	
	public void getGameResult(int gid) {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.GetGameResult");
		// A gid of 0 leaves game_id out of the request. The tag still carries 0, and the listener
		// receives it as game_id.
		if (gid != 0) {
			params.put("game_id", gid);
		}
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_GETGAMERESULT, gid);
	}
	
	public void getCurrentGameInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.GetCurrentGameInfo");
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_CURRENTGAMEINFO, null);
	}
	
	public void getMySongList(int status, int offset, int length) {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.GetMySongList");
		params.put("status", status);
		params.put("offset", offset);
		params.put("length", length);
		// status doubles as the tag, so onMySongListLoaded can tell which filter a reply answers
		// when several requests are in flight.
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_MYSONGLIST, status);
	}
	
	public void getMyGameRank() {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.GetMyGameRank");
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_MYGAMERANK, null);
	}
	
	public void joinGame(int gid, int sid) {
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "GoodVoice.JoinGame");
		params.put("game_id", gid);
		params.put("song_id", sid);
		// The tag 0 is never read back, because the join branch uses no tag.
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, HTTP_GOODVOICE_JOINGAME, 0);
	}

	@Override
	public void onResult(int errorCode, String message, int requestCode, Object tag) {
		// Shared by all branches. If the HTTP code is not 200, listeners get success false, status
		// 0 and a null message. If parsing fails later, the status and message already read are
		// kept.
		boolean hasError = true;
		int statusCode = 0;
		String statusMessage = null;
		switch (requestCode) {
		case HTTP_GOODVOICE_JOINGAME:
			// Join reports the server's boolean rather than hasError, so a non-zero status or a
			// parse failure yields false.
			boolean isJoined = false;
			if (errorCode == 200) {
				try {
					JSONObject result = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(result);
					statusMessage = JsonResponseUtils.getErrorMessage(result);
					if (statusCode == 0) {
						isJoined = result.getBoolean("response_data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					l.onJoinGame(isJoined, statusCode, statusMessage);
				}
			}
			break;
		case HTTP_GOODVOICE_MYGAMERANK:
			int rate = 0;
			int ranking = 0;
			if (errorCode == 200) {
				try {
					JSONObject result = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(result);
					statusMessage = JsonResponseUtils.getErrorMessage(result);
					if (statusCode == 0) {
						JSONObject data = result.getJSONObject("response_data");
						// getInt throws if rate or ranking is missing, and that reports failure
						// along with the status already read.
						rate = data.getInt("rate");
						ranking = data.getInt("ranking");
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					l.onMyGameRankLoaded(!hasError, statusCode, statusMessage, rate, ranking);
				}
			}
			break;
		case HTTP_GOODVOICE_MYSONGLIST:
			// Created before the status check, so listeners always receive a list, empty on
			// failure. A parse error mid-loop delivers the items parsed so far with success false.
			ArrayList<GoodVoiceSongItem> mSameSongs = new ArrayList<GoodVoiceSongItem>();
			if (errorCode == 200) {
				try {
					JSONObject result = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(result);
					statusMessage = JsonResponseUtils.getErrorMessage(result);
					if (statusCode == 0) {
						JSONArray songs = result.getJSONArray("response_data");
						if (songs != null) {
							for (int i = 0; i < songs.length(); i++) {
								GoodVoiceSongItem item = GoodVoiceSongItem.parseFromJson(songs.getJSONObject(i));
								// Items the parser returns as null are skipped.
								if (item != null)
									mSameSongs.add(item);
							}
						}
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					l.onMySongListLoaded(!hasError, statusCode, statusMessage, mSameSongs, (Integer)tag);
				}
			}
			break;
		case HTTP_GOODVOICE_CURRENTGAMEINFO:
			GoodVoicePastRankItem gameInfo = null;
			if (errorCode == 200) {
				try {
					JSONObject result = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(result);
					statusMessage = JsonResponseUtils.getErrorMessage(result);
					if (statusCode == 0) {
						gameInfo = GoodVoicePastRankItem.parseFromJson(result.getJSONObject("response_data"));
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					l.onCurrentGameInfo(!hasError, statusCode, statusMessage, gameInfo);
				}
			}
			break;
		case HTTP_GOODVOICE_RATESONG:
			int total = 0;
			int my_ranking = 0;
			if (errorCode == 200) {
				try {
					JSONObject result = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(result);
					statusMessage = JsonResponseUtils.getErrorMessage(result);
					if (statusCode == 0) {
						JSONObject data = result.getJSONObject("response_data");
						// A missing rate leaves total at 0, and listeners still see success.
						if (data.has("rate")) total = data.getInt("rate");
						if (data.has("ranking")) {
							my_ranking = data.getInt("ranking");
						}
						// success does not depend on the ranking being present
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					// The reply's rate and ranking arrive in the listener's count and rank
					// parameters.
					l.onRateSong(!hasError, statusCode, statusMessage, total, my_ranking);
				}
			}
			break;
		case HTTP_GOODVOICE_GETGAMERESULT:
			ArrayList<GoodVoiceRankItem> mRankings = new ArrayList<GoodVoiceRankItem>();
			GoodVoicePastRankItem mCapital = null;
			if (errorCode == 200) {
				try {
					JSONObject result = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(result);
					statusMessage = JsonResponseUtils.getErrorMessage(result);
					if (statusCode == 0) {
						JSONObject data = result.getJSONObject("response_data");
						// Both info and ranking are required here; a missing key throws and the
						// branch reports failure.
						mCapital = GoodVoicePastRankItem.parseFromJson(data.getJSONObject("info"));
						
						JSONArray rankingArray = data.getJSONArray("ranking");
						if (rankingArray != null) {
							for (int i = 0; i < rankingArray.length(); i++) {
								GoodVoiceRankItem item = GoodVoiceRankItem.parseFromJson(rankingArray.getJSONObject(i));
								if (item != null)
									mRankings.add(item);
							}
						}
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					// tag is the gid given to getGameResult, which is 0 when no game was named.
					l.onGameResultLoaded(!hasError, statusCode, statusMessage, mCapital, mRankings, (Integer)tag);
				}
			}
			break;
		case HTTP_GOODVOICE_GETGAMELIST:
			ArrayList<GoodVoicePastRankItem> mGamelist = new ArrayList<GoodVoicePastRankItem>();
			if (errorCode == 200) {
				try {
					JSONObject object = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(object);
					statusMessage = JsonResponseUtils.getErrorMessage(object);
					if (statusCode == 0) {
						JSONArray array = object.getJSONArray("response_data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								GoodVoicePastRankItem item = GoodVoicePastRankItem.parseFromJson(array.getJSONObject(i));
								mGamelist.add(item);
							}
						}
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					l.onGameListLoaded(!hasError, statusCode, statusMessage, mGamelist);
				}
			}
			break;
		case HTTP_GOODVOICE_LISTENSONG:
			SongFriendsCircleItem mSong = null;
			if (errorCode == 200) {
				try {
					JSONObject object = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(object);
					statusMessage = JsonResponseUtils.getErrorMessage(object);
					if (statusCode == 0) {
						// The song data sits two levels down, at response_data.song_info.
						object = object.getJSONObject("response_data").getJSONObject("song_info");
						mSong = SongFriendsCircleItem.parseSongFriendsItemFromJson(object);
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (null != listeners) {
				for (GoodVoiceListener lis : listeners) {
					lis.onListenSong(!hasError, statusCode, statusMessage, mSong);
				}
			}
			break;
		// Expects response_data to be a plain integer, delivered as the count.
		case HTTP_GOODVOICE_TOTALAMOUNT:
			int amount = 0;
			if (errorCode == 200) {
				try {
					JSONObject result = new JSONObject(message);
					statusCode = JsonResponseUtils.getStatusCode(result);
					statusMessage = JsonResponseUtils.getErrorMessage(result);
					if (statusCode == 0) {
						amount = result.getInt("response_data");
						hasError = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listeners != null) {
				for (GoodVoiceListener l : listeners) {
					l.onCountLoaded(!hasError, statusCode, statusMessage, amount);
				}
			}
			break;
		}
	}

	public interface GoodVoiceListener {
		void onRateSong(boolean success, int errorCode, String message, int count, int rank);
		void onListenSong(boolean success, int errorCode, String message, SongFriendsCircleItem song);
		void onGameListLoaded(boolean success, int errorCode, String message, ArrayList<GoodVoicePastRankItem> gamelist);
		void onGameResultLoaded(boolean success, int errorCode, String message, GoodVoicePastRankItem capital, ArrayList<GoodVoiceRankItem> rankings, int game_id);
		void onCurrentGameInfo(boolean success, int errorCode, String message, GoodVoicePastRankItem currentGameInfo);
		void onMySongListLoaded(boolean success, int errorCode, String message, ArrayList<GoodVoiceSongItem> songs, int status);
		void onMyGameRankLoaded(boolean success, int errorCode, String message, int count, int rank);
		void onCountLoaded(boolean success, int errorCode, String message, int count);
		void onJoinGame(boolean isJoined, int errorCode, String message);
	}
}
