/*
 * Reports the result of a bind request made through FriendsUtils by filling in the given event and
 * posting it through EventDispatcher. Success saves the bind id as the Facebook name and sets
 * cacheHit. Other outcomes are told apart by response, parseError or netInvalid.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class FbBindResponseHandler extends HttpHelper2.ResponseHandler {
    final String bindId;
    final EventDispatcher.Event event;

    FbBindResponseHandler(String bindId, EventDispatcher.Event event){
        this.bindId = bindId;
        this.event = event;
    }

    @Override
    public void onSuccessResult(int i, Header[] headers, byte[] bytes) {
        String content = new String(bytes);
        JSONObject json;
        try {
            json = new JSONObject(content);
            // A body without rescode posts the event untouched. Code 302 is copied into response,
            // and any other code gives 0.
            if (json.has("rescode")) {
                switch (json.getInt("rescode")) {
                    case 200:
                        AppPrefs.getInstance().setBindFacebookName("" + bindId);
                        event.cacheHit = true;
                        break;
                    case 302:
                        event.response = 302;
                        break;
                    default:
                        event.response = 0;
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            event.parseError = true;
        }
        EventDispatcher.getInstance().post(event);
    }

    @Override
    public void onFailureResult(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        event.netInvalid = true;
        EventDispatcher.getInstance().post(event);
    }
}
