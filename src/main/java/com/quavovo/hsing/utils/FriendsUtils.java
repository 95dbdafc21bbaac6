/*
 * Starts the event-based Facebook requests: the friend list, posted as an event with id 701, and
 * the account bind, posted as an event with id 704. The async entry points only queue a task on
 * the long-running executor; FriendsFetchTask then calls requestFacebookFriends. Replies are
 * handled by FbFriendsResponseHandler and FbBindResponseHandler.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.List;

public class FriendsUtils {
    private static final List<String> permissions = new ReadPermissions();

    public static void fetchFacebookFriends(String token){
        TaskExecutors.getInstance().executeLong(new FriendsFetchTask(token));
    }
    
    public static void requestFacebookFriends(String fbToken) {
        EventDispatcher.Event event = new EventDispatcher.Event(701);
        event.cacheHit = false;
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid() + "");
        // Without a Facebook token the request carries only the uid; the two cases are logged with
        // different messages.
        if(fbToken != null){
            params.put("fb_token", fbToken);
            HttpReporter.logEvent2("fb_friend", "get fb friend with fb_token");
        } else{
            HttpReporter.logEvent2("fb_friend", "get fb friend");
        }

        HttpHelper2.requestAsync(ApiUrls.friendsByFacebookUrl, HttpHelper2.HttpMethod.POST,
                params, null, 0, 0, null, new FbFriendsResponseHandler(true, event));
    }

    public static void bindFacebookAsync(int uid, String token, String fbId, String fbToken, String fbName) {
        TaskExecutors.getInstance().executeLong(new BindFacebookTask(uid, token, fbId, fbToken, fbName));
    }

    public static void requestBindFacebook(int uid, String token, String fbId, String fbToken, String fbName) {
        EventDispatcher.Event event = new EventDispatcher.Event(704);
        event.cacheHit = false;
        RequestParams params = new RequestParams();
        params.put("uid", "" + uid);
        params.put("token", "" + token);
        params.put("fb_id", "" + fbId);
        params.put("fb_token", "" + fbToken);

        // fbName goes to the handler as the bind id, so it is what gets saved as the Facebook name
        // on success.
        HttpHelper2.doRequest(ApiUrls.bindFacebookUrl, HttpHelper2.HttpMethod.POST, params, null, 0, 0, null, new FbBindResponseHandler(fbName, event));
    }
}
