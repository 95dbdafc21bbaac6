/*
 * A process-wide singleton that loads and saves clan messages off the main thread and answers
 * family invitations over HTTP, passing results to every registered ClanMessageListener.
 * loadClanMessages runs LoadClanMessagesTask on the short-task executor. The task posts the list
 * back as message what 1 to the main-looper handler, so onClanMessagesLoaded runs on the main
 * thread. respondFamilyInvite sends request code 2 with the invite row id as tag, and onResult
 * reports success, the server message and that row id to every listener.
 */
package com.quavovo.hsing.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClanMessageNotifier implements Handler.Callback, HttpHelper2.ResultCallback {
    private static ClanMessageNotifier instance;
    private ArrayList<ClanMessageListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper with this object as callback. LoadClanMessagesTask posts to it
     * through package access.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);

    private ClanMessageNotifier() {}

    public static ClanMessageNotifier getInstance() {
        // The second check, made under the class lock, stops two threads that both saw null from
        // each creating an instance.
        if (instance == null) {
            synchronized (ClanMessageNotifier.class) {
                if (instance == null) {
                    instance = new ClanMessageNotifier();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1 is handled; it carries the list loaded by LoadClanMessagesTask.
        switch (msg.what) {
            case 1:{
                ArrayList<ClanMsgItem> items = (ArrayList<ClanMsgItem>) msg.obj;
                for (ClanMessageListener listener : listeners) {
                    listener.onClanMessagesLoaded(items);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    public interface ClanMessageListener {
        void onClanMessagesLoaded(ArrayList<ClanMsgItem> clanMsgItems);

        void onFamilyResponse(boolean isSuccessful, String message, int operId);
    }

    public void addListener(ClanMessageListener listener) {
        // Duplicates are ignored, so a listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ClanMessageListener listener) {
        listeners.remove(listener);
    }

    public void loadClanMessages(int numberToLoad) {
        TaskExecutors.getInstance().executeShort(new LoadClanMessagesTask(this, numberToLoad));
    }

    public void saveClanMessage(ClanMsgItem clanMsgItem) {
        TaskExecutors.getInstance().executeShort(new SaveClanMessageTask(this, clanMsgItem));
    }

    public void respondFamilyInvite(int inviteMsgRowId, int fid, int inviterUid,
                                    boolean mayJoin) {
        RequestParams params = new RequestParams();
        params.put("action", "acceptInFamily");
        params.put("fid", fid);
        params.put("targetUid", inviterUid);
        params.put("operType", mayJoin ? "1" : "0");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, this,
                2, inviteMsgRowId);
    }

    @Override
    public void onResult(int statusCode, String content, int requestCode, Object tag) {
        switch (requestCode) {
            case 2:{
                boolean isSuccessful = false;
                String message = "";
                // isSuccessful stays false and message stays empty for a non-200 status or a body
                // that cannot be parsed. message is taken from the response object's "msg" only
                // when JsonResponseUtils.isSuccess holds. Listeners are told in every case, with
                // the tag cast back to the row id.
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (JsonResponseUtils.isSuccess(jsonObject)) {
                            JSONObject resObj = JsonResponseUtils.getResponseObject(jsonObject);
                            resObj.optInt("result");
                            message = resObj.optString("msg");
                        }
                        isSuccessful = JsonResponseUtils.isSuccess(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = "";
                    }
                }
                for (ClanMessageListener listener : listeners) {
                    listener.onFamilyResponse(isSuccessful, message, (int) tag);
                }
                break;
            }
            default:break;
        }
    }
}
