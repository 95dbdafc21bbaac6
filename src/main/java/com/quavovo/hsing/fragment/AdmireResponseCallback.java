/*
 * Handles the HTTP reply to AdmireFragment's contributor request, reading the fragment's
 * package-visible fields. Replies that arrive after the activity is gone or finishing, or after
 * the fragment is detached, are dropped. Otherwise the callback dismisses the loading dialog and
 * either passes the "list" array to fillAdmireList or shows load-failure states.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱慕回调
 */
class AdmireResponseCallback implements HttpHelper2.ResultCallback {

    final AdmireFragment fragment;

    AdmireResponseCallback(AdmireFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int statusCode, String rawJson, int errno, Object data) {
        // This guard runs before any fragment field is touched, because those views and dialogs
        // may no longer be usable.
        if(fragment.getActivity() == null ||fragment.getActivity().isFinishing() ||fragment.isDetached()){
            return ;
        }
        fragment.loadingDialog.dismiss();
        if (statusCode == 200) {

            try {
                JSONObject obj = new JSONObject(rawJson);
                if (JsonResponseUtils.isSuccess(obj)) {
                    JSONObject responseData = JsonResponseUtils.getResponseObject(obj);
                    if (responseData !=  null) {
                        // getInt and getJSONArray throw JSONException when their key is missing,
                        // so a reply without "count" or "list" ends up in the catch block.
                        int total = responseData.getInt("count");
                        JSONArray admireListJson = responseData.getJSONArray("list");
                        if (admireListJson != null) {
                            fragment.fillAdmireList(admireListJson);
                        }
                        else {
                            fragment.adapter.showLoadError();
                            fragment.noDataView.showLoadFailed();
                        }

                    }
                    else {
                        fragment.adapter.showLoadError();
                        fragment.noDataView.showLoadFailed();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

                // Parse errors and non-200 statuses show failure only when nothing is listed, so
                // rows from the cache stay visible. When isSuccess is false, nothing beyond the
                // dialog dismissal happens.
                if (fragment.admireItems.size() == 0) {
                    fragment.adapter.showLoadError();
                    fragment.noDataView.showLoadFailed();
                }
            }
        }
        else {
            if (fragment.admireItems.size() == 0) {
                fragment.adapter.showLoadError();
                fragment.noDataView.showLoadFailed();
            }
        }
    }
}
