/*
 * Turns the game list reply into event 9101. The event carries the newest game index in payload,
 * the status code in request, banners in response and games in tag. On a zero status, the handler
 * also compares the server's newest index with the one saved in preferences and posts event 9006
 * when the server's is higher. Errors set cacheHit false plus parseError or netInvalid, and the
 * event is still posted.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.GameBanner;
import com.quavovo.hsing.model.GameItem;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GameListResponseHandler implements HttpHelper2.ResultCallback {
    final GameListRequest owner;

    GameListResponseHandler(GameListRequest ownertask) {
        this.owner = ownertask;
    }

    @Override
    public void onResult(int erroCode, String datas, int totalCount, Object extra) {
        Event resultEvent = new Event(9101);
        if (erroCode == 200) {
            resultEvent.cacheHit = true;
            try {
                JSONObject objJson = new JSONObject(datas);
                int status = JsonResponseUtils.getStatusCode(objJson);
                ArrayList<GameBanner> banners = null;
                ArrayList<GameItem> games = null;
                int lastIndex = 0;
                // A non-zero status posts the event with null lists and lastIndex 0.
                if (status == 0) {
                    JSONObject dataObj = JsonResponseUtils.getResponseObject(objJson);
                    if (dataObj.has("lastest")) {
                        lastIndex = dataObj.getInt("lastest");
                        int previousIndex = AppPrefs.getInstance().getInt2("key_game_index", 0);
                        // Example: with 5 saved and 7 in the reply, 7 is saved and 9006 is posted.
                        // A reply of 5 or less changes nothing, so 9006 fires once per new index.
                        if (lastIndex > previousIndex) {
                            AppPrefs.getInstance().putInt2("key_game_index", lastIndex);
                            Event lastEvent = new Event(9006);
                            lastEvent.payload = true;
                            EventDispatcher.getInstance().post(lastEvent);
                        }
                    }
                    // Mode 2 returns here, so only the new-game check runs and event 9101 is never
                    // posted.
                    if (this.owner.mode == 2) {
                        return;
                    }
                    // A missing banners or games key leaves that field null rather than an empty
                    // list.
                    if (dataObj.has("banners")) {
                        JSONArray bannerArray = dataObj.getJSONArray("banners");
                        banners = this.owner.parseBanners(bannerArray);
                    }
                    if (dataObj.has("games")) {
                        JSONArray gameArray = dataObj.getJSONArray("games");
                        games = this.owner.parseGames(gameArray);
                    }
                } else {
                    resultEvent.cacheHit = false;
                }
                resultEvent.payload = lastIndex;
                resultEvent.request = status;
                resultEvent.response = banners;
                resultEvent.tag = games;
                EventDispatcher.getInstance().post(resultEvent);
            } catch (JSONException e) {
                e.printStackTrace();
                resultEvent.cacheHit = false;
                resultEvent.parseError = true;
                EventDispatcher.getInstance().post(resultEvent);
            }
        } else {
            // For transport errors, the HTTP code takes the place of the status in request.
            resultEvent.cacheHit = false;
            resultEvent.netInvalid = true;
            resultEvent.request = erroCode;
            EventDispatcher.getInstance().post(resultEvent);
        }
    }
}
