/*
 * Builds a Banner from game JSON: "banner_url" becomes the image, "intro_url" the link, and the
 * name is always the localized game_details string. The share fields stay unset, so isShareEnable
 * returns false.
 */
package com.quavovo.hsing.model;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBanner extends Banner {
    public static GameBanner parseJson(JSONObject json) throws JSONException {
        GameBanner gameBanner = new GameBanner();
        gameBanner.mName = HSingApplication.getInstance().getString(R.string.game_details);
        if (json.has("id")) {
            gameBanner.mId = json.getInt("id");
        }
        if (json.has("banner_url")) {
            gameBanner.mImage = json.getString("banner_url");
        }
        if (json.has("intro_url")) {
            gameBanner.mLink = json.getString("intro_url");
        }
        return gameBanner;
    }
}
