/*
 * Receives the gift-rank reply requested by MeFragment.loadGiftRank and parses every entry of the
 * response array into a FriendsSongMenuGiftItem. It hands the list to MeFragment.setGifts and
 * writes the list's size into the gift counter. A non-200 code, a failed status or malformed JSON
 * changes nothing.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.JsonResponseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GiftRankCallback implements HttpHelper2.ResultCallback {
    final MeFragment owner;

    GiftRankCallback(MeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, String data, int icount, Object extra) {
        // Unlike the admire, medal and sign-in-status callbacks, only a missing activity stops
        // processing here; a finishing activity still has its views updated.
        if (this.owner.getActivity() == null) return;

        if (code == 200) {

            JSONObject json = null;
            try {
                json = new JSONObject(data);
                if (JsonResponseUtils.isSuccess(json)) {
                    JSONArray jsonArray = JsonResponseUtils.getResponseArray(json);
                    if (jsonArray != null) {
                        ArrayList<FriendsSongMenuGiftItem> gifts = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FriendsSongMenuGiftItem gift = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(jsonArray.getJSONObject(i));
                            gifts.add(gift);
                        }
                        // setGifts ignores an empty list, but the counter below is still set. A
                        // reply with zero gifts therefore shows "0" while the stored list keeps
                        // any earlier gifts.
                        this.owner.setGifts(gifts);
                        if (this.owner.giftCount != null) {
                            this.owner.giftCount.setText(gifts.size() + "");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
