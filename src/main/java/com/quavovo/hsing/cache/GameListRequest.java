/*
 * Fetches the game list with a GET to the index endpoint and passes the reply to
 * GameListResponseHandler, which calls back into the two parse methods here. The handler also
 * reads the mode set at construction; mode 2 stops after the new-game check.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GameBanner;
import com.quavovo.hsing.model.GameItem;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListRequest implements Runnable {
    int mode;

    public GameListRequest(int type) {
        mode = type;
    }

    @Override
    public void run() {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GetGameList");
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new GameListResponseHandler(this), 0, null);
    }

    /**
     * A null array yields an empty list. A bad element is logged and skipped while the loop goes
     * on, and null results from GameBanner.parseJson are dropped.
     */
    final ArrayList<GameBanner> parseBanners(JSONArray arrayObj) {
        ArrayList<GameBanner> bannerList = new ArrayList<>();
        if (arrayObj != null) {
            for (int i = 0; i < arrayObj.length(); i++) {
                try {
                    JSONObject p = arrayObj.getJSONObject(i);
                    if (p != null) {
                        GameBanner b = GameBanner.parseJson(p);
                        if (b != null) {
                            bannerList.add(b);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bannerList;
    }

    final ArrayList<GameItem> parseGames(JSONArray arrayObj) {
        ArrayList<GameItem> gameList = new ArrayList<>();
        if (arrayObj != null) {
            // Unlike in parseBanners, the try wraps the whole loop. The first bad element ends
            // parsing, and the games read before it are returned.
            try {
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject p = arrayObj.getJSONObject(i);
                    if (p != null) {
                        GameItem g = GameItem.parseGameItem(p);
                        if (g != null) {
                            gameList.add(g);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gameList;
    }
}
