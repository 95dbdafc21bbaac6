/*
 * Parses the server reply to an uploaded contact list into a sectioned list for display, then
 * posts the shared event. Matched app users who are not yet followed become type 2 rows under one
 * header, unmatched contacts become type 3 invite rows under another, and each header is a type 1
 * row whose label starts with its count. Rows are attached and cacheHit is set only when at least
 * one row exists; a JSON error sets parseError, and a request failure sets netInvalid.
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

final class ContactsUploadHandler extends HttpHelper2.ResponseHandler {
    final EventDispatcher.Event callback;

    ContactsUploadHandler(boolean flag, EventDispatcher.Event callback) {
    	super(flag);
        this.callback = callback;
    }

    @Override
    public void onSuccessResult(int statusCode, Header[] headers, byte[] responseBody) {
        // Decodes the body with the platform default charset.
        String response = new String(responseBody);

        try {
            JSONObject jsonObject = new JSONObject(response);
            int rescode = jsonObject.getInt("rescode");

            // Any other rescode posts the event with nothing attached.
            if (rescode == 200) {
                ArrayList<ContactsUser> results = new ArrayList<ContactsUser>();

                ArrayList<ContactsUser> users = new ArrayList<ContactsUser>();
                ArrayList<ContactsUser> usersLeak = new ArrayList<ContactsUser>();
                // Gathers the uid of every matched user, followed or not, for the batch profile
                // lookup below.
                ArrayList<Integer> uidList = new ArrayList<Integer>();

                JSONArray jsonArray = jsonObject.getJSONArray("mobile_friends");
                int jsonCount = jsonArray.length();
                for (int i = 0; i < jsonCount; i++) {
                    JSONObject userItem = jsonArray.optJSONObject(i);
                    ContactsUser user = new ContactsUser();
                    user.name = userItem.getString("uname");
                    user.mobile = userItem.getString("mobile");
                    boolean rcUser = userItem.getBoolean("rc_user");
                    if (rcUser) {// 此人属于K歌用户
                        user.uid = userItem.getInt("uid");
                        uidList.add(user.uid);
                        boolean isFocus = FriendManager.getInstance().isFocused(user.uid);
                        // Users already followed are left out of the list entirely.
                        if (!isFocus) {
                            user.isFocus = false;
                            user.type = 2;
                            users.add(user);
                        }
                    } else {
                        user.uid = 0;
                        user.type = 3;
                        usersLeak.add(user);
                    }
                }

                if (users.size() > 0) {
                    // One batch lookup fills in profile info; a user missing from the returned map
                    // keeps whatever userInfo it already had.
                    SparseArray<UserInfo> usersInfo = UserInfoManager.getInstance().getUserInfos(uidList);
                    for (ContactsUser contactsUser : users) {
                        UserInfo usreinfo = usersInfo.get(contactsUser.uid);
                        if (usreinfo != null) {
                            contactsUser.userInfo = usreinfo;
                        }
                    }
                    ContactsUser usersSection = new ContactsUser();
                    usersSection.type = 1;// 分段用户
                    // The count leads the header text, so three users give 3 followed by the
                    // add-section string resource.
                    String str = users.size() + HSingApplication.getInstance().getString(R.string.find_friend_add_section);
                    usersSection.section = str;
                    results.add(usersSection);
                    results.addAll(users);
                }
                if (usersLeak.size() > 0) {
                    ContactsUser usersLectSection = new ContactsUser();
                    usersLectSection.type = 1;
                    String str = usersLeak.size() + HSingApplication.getInstance().getString(R.string.find_friend_invite_section);
                    usersLectSection.section = str;
                    results.add(usersLectSection);
                    results.addAll(usersLeak);
                }
                // With no rows at all, cacheHit stays false and response is not set, so listeners
                // get an empty outcome.
                if (results.size() > 0) {
                    callback.cacheHit = true;
                    callback.response = results;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.parseError = true;
        }
        EventDispatcher.getInstance().post(callback);
    }

    @Override
    public void onFailureResult(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A network failure only sets netInvalid; the status code and body are not read.
        callback.netInvalid = true;
        EventDispatcher.getInstance().post(callback);
    }
}
