/*
 * Updates one field of the current user's profile on the server and, once the server confirms,
 * applies it to the cached user info. execute() sends fieldName with the string form of the value.
 * The success bytes are parsed on a short-task executor, which edits and saves the user, posts
 * event 402 and then the result event 401. The result's payload is the field type, and on success
 * its tag repeats the type. A network failure posts 401 at once with netInvalid set.
 */
package com.quavovo.hsing.cache;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.quavovo.hsing.cache.UserInfoUpdateTask.java
 */
public class UserInfoUpdateTask {
    private int fieldType;
    private String fieldName;
    private Object fieldValue;
    private Object extraValue;
    private Event resultEvent;

    /**
     * type picks which user field changes locally, while name is the request parameter. The two
     * must match for the server and the cache to agree.
     */
    public UserInfoUpdateTask(int type, String name, Object value, Object extra) {
        fieldType = type;
        fieldName = name;
        fieldValue = value;
        extraValue = extra;
        resultEvent = new Event(401);
        resultEvent.cacheHit = false;
        resultEvent.payload = fieldType;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        params.put("action", "UpdateBaseInfo");
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        // value must be non-null, because its string form is what gets sent.
        params.put(fieldName, fieldValue.toString());

        HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, null,
                0, 0, null, new UpdateResponseHandler());
    }

    private class UpdateResultRunnable implements Runnable {
        private byte[] datas;

        public UpdateResultRunnable(byte[] datas) {
            this.datas = datas;
        }

        @Override
        public void run() {
            String response = new String(datas);
            resultEvent.cacheHit = false;
            try {
                JSONObject localJSONObject = new JSONObject(response);
                // A false reply posts 401 with cacheHit false and leaves the cached user as it
                // was.
                boolean flag = localJSONObject.getBoolean("response_data");
                if (flag) {
                    resultEvent.cacheHit = true;
                    resultEvent.response = fieldValue;

                    UserInfo localUserInfo = UserInfoManager.getInstance().getCurrentUser();
                    switch (fieldType) {
                        case 1:
                            localUserInfo.nick = fieldValue.toString();
                            resultEvent.tag = 1;
                            break;
                        case 2:
                            // Sex must be passed as an Integer, since the value is cast here.
                            localUserInfo.sex = (Integer) fieldValue;
                            resultEvent.tag = 2;
                            break;
                        case 3:
                            // The zone stored locally comes from extra, not from the value sent to
                            // the server.
                            localUserInfo.zone = (String) extraValue;
                            resultEvent.tag = 3;
                            break;
                        case 4:
                            localUserInfo.sign = fieldValue.toString();
                            resultEvent.tag = 4;
                            break;
                        case 5:
                            localUserInfo.birthday = (String) fieldValue;
                            // The constellation is derived from the new birthday so the two stay
                            // in step.
                            localUserInfo.constellation = localUserInfo
                                    .getConstellationByBirthday(localUserInfo.birthday);
                            resultEvent.tag = 5;
                    }
                    // Any other type changes no field and sets no tag, yet the user is still saved
                    // and 402 is still posted.
                    UserInfoManager.getInstance().saveUserInfo(localUserInfo);

                    // 402 goes out before the result event 401 posted below.
                    Event event = new Event(402);
                    EventDispatcher.getInstance().post(event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultEvent.parseError = true;
            }
            EventDispatcher.getInstance().post(resultEvent);
        }
    }

    public class UpdateResponseHandler extends HttpHelper2.ResponseHandler {
        @Override
        public void onSuccessResult(int errorCode, Header[] headers, byte[] datas) {
            TaskExecutors.getInstance().executeShort(new UpdateResultRunnable(datas));
        }

        @Override
        public void onFailureResult(int errorCode, Header[] headers, byte[] datas, Throwable throwable) {
            resultEvent.netInvalid = true;
            EventDispatcher.getInstance().post(resultEvent);
        }
    }
}
