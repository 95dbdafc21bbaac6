/*
 * Stand-in for the Facebook SDK 4.x Graph API. The "me" request is answered on the main thread
 * from the identity of its access token: the fields asked for among id and name.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public static void executeBatchAsync(final GraphRequest... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : requests) {
                    request.callback.onCompleted(request.me(), new GraphResponse());
                }
            }
        });
    }

    private JSONObject me() {
        JSONObject me = new JSONObject();
        try {
            // Fields other than id and name are dropped here, unlike the Graph API, which also
            // answers fields such as email; nothing is sent over the network.
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name")) {
                    me.put("name", accessToken.userName);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        return me;
    }
}
