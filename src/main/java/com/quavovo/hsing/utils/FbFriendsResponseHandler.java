/*
 * Turns the server's Facebook friend reply into a sectioned list for display and posts it on the
 * event. Friends flagged rc_user who aren't yet followed become rows of type 2 under a type 1
 * header, with their user info filled in from UserInfoManager. Any friends left over are summed up
 * in an invite header followed by a single type 3 row. Error codes, bad JSON and network failure
 * are reported through the event fields instead, and each of these outcomes also posts the event.
 */
package com.quavovo.hsing.utils;

import android.util.SparseArray;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FbFriendsResponseHandler extends HttpHelper2.ResponseHandler {
    final EventDispatcher.Event event;

    FbFriendsResponseHandler(boolean allowCacheResponse, EventDispatcher.Event event){
        super(allowCacheResponse);
        this.event = event;
    }

    @Override
    public void onSuccessResult(int i, Header[] headers, byte[] bytes) {
        String content = new String(bytes);
        try {
            JSONObject json = new JSONObject(content);
            int rescode = json.getInt("rescode");
            switch (rescode){
                case 200:
                    int total = json.getInt("total");
                    // No friends at all: the event is posted with success set and no list, and the
                    // rescode log below is skipped.
                    if(total == 0){
                        event.success = true;
                        EventDispatcher.getInstance().post(event);
                        return;
                    }

                    ArrayList<ContactsUser> results = new ArrayList<>();
                    ArrayList<ContactsUser> rcUsers = new ArrayList<>();
                    ArrayList<Integer> rcIds = new ArrayList<>();

                    JSONArray friends = json.getJSONArray("fb_friends");
                    for(int index = 0, l = friends.length(); index < l; index++){
                        JSONObject userJson = friends.optJSONObject(index);
                        ContactsUser user = new ContactsUser();
                        user.name = userJson.getString("fb_name");
                        boolean isRcUser = userJson.getBoolean("rc_user");
                        if(isRcUser){
                            user.uid = userJson.getInt("uid");
                            // Every app user's uid is collected, followed or not, so the info
                            // lookup covers all of them; only unfollowed users get a row.
                            rcIds.add(user.uid);
                            if(!FriendManager.getInstance().isFocused(user.uid)){
                                user.isFocus = false;
                                user.type = 2;
                                rcUsers.add(user);
                            }
                        }
                    }
                    if(rcUsers.size() > 0){
                        SparseArray<UserInfo> infos = UserInfoManager.getInstance().getUserInfos(rcIds);

                        for(ContactsUser user : rcUsers){
                            UserInfo info = infos.get(user.uid);
                            // Users the lookup has no info for keep their row, just without
                            // userInfo.
                            if(info != null){
                                user.userInfo = info;
                            }
                        }

                        // The header text is the row count followed by a string resource; for
                        // example, 3 unfollowed users give a header starting with "3".
                        ContactsUser item = new ContactsUser();
                        item.type = 1;
                        item.section = rcUsers.size() + HSingApplication.getInstance().getString(R.string.find_friend_add_section);
                        results.add(item);
                        results.addAll(rcUsers);
                    }
                    // Example: a total of 10 with 4 app users, 1 of them followed, gives 3 user
                    // rows and then an invite header counting 7. The followed user is part of that
                    // 7, because only rcUsers is subtracted from the total.
                    if(rcUsers.size() < total){
                        ContactsUser item = new ContactsUser();
                        item.type = 1;
                        item.section = (total - rcUsers.size()) + HSingApplication.getInstance().getString(R.string.find_friend_invite_section);
                        results.add(item);

                        ContactsUser user = new ContactsUser();
                        user.name = HSingApplication.getInstance().getString(R.string.have_not_use_qsing_fb_friend);
                        user.uid = 0;
                        user.type = 3;
                        results.add(user);
                    }

                    // Success is signalled by cacheHit, with the list as response; 404 and 408 are
                    // copied through, and any other code becomes 0.
                    event.cacheHit = true;
                    event.response = results;
                    break;
                case 404:
                    event.response = 404;
                    break;
                case 408:
                    event.response = 408;
                    break;
                default:
                    event.response = 0;
                    break;
            }
            HttpReporter.logEvent2("fb_friend", "get fb friend rescode " + rescode);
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
