/*
 * Handles the server reply to posting a song comment. The activity's loading dialog is hidden
 * whatever the result. Only on HTTP 200 does it forward the comment as an IM to the other user and
 * show a success toast. The extras Bundle passed in at construction supplies the song, comment and
 * answer fields.
 */
package com.quavovo.hsing.ui.session;

import JNI.pack.IMInterface;

import android.os.Bundle;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CommentResultCallback implements HttpHelper2.ResultCallback {
   final SessionCommentActivity activity;

   final Bundle bundle;

   CommentResultCallback(SessionCommentActivity activity, Bundle bundle) {
      this.activity = activity;
      this.bundle = bundle;
   }

   @Override
   public void onResult(int resultCode, String body, int socialFlag,
         Object tag) {
      if (activity.loadingDialog != null) {
         activity.loadingDialog.hide();
      }
      if (resultCode == 200) {
         int songId = bundle.getInt("extra_song_id", 0);
         String songName = bundle.getString("extra_song_name");
         int ansUid = bundle.getInt("extra_answer_uid", 0);
         int ansId = bundle.getInt("extra_answer_id", 0);
         String answer = bundle.getString("extra_answer");
         int uid = bundle.getInt("extra_uid", 0);
         String comments = bundle.getString("extra_comment");
         // The IM goes to the answered user when there is one, otherwise to the uid extra; e.g.
         // answer uid 0 and uid 42 give 42. Nothing is sent when that user is the current user,
         // but the toast still shows.
         int opposite = ansUid != 0 ? ansUid : uid;
         if (opposite != UserInfoManager.getInstance().getCurrentUser().uid) {
            JSONObject jsonObject = new JSONObject();
            try {
               // org.json drops a key whose value is null, so a missing song name or answer extra
               // leaves that key out.
               jsonObject.put("song", songName);
               jsonObject.put("song_id", songId);
               jsonObject.put("comment", comments);
               jsonObject.put("answer", answer);
               jsonObject.put("answer_uid", ansUid);
               jsonObject.put("answer_id", ansId);
               jsonObject.put("name",
                     UserInfoManager.getInstance().getCurrentUser().nick);
               jsonObject.put("body", comments);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            // Sent with type 101, the same value the chat message load passes to findList. The
            // display text is the sender's nick, a space, then the comment.
            IMInterface.talkto(
                  opposite,
                  101,
                  UserInfoManager.getInstance().getCurrentUser().nick + " "
                        + comments, jsonObject.toString());
         }
         ToastUtils.show(activity.getApplicationContext(), activity
               .getResources().getDrawable(R.drawable.ic_), null, activity
               .getString(R.string.friends_song_operator_comment_success));
      }
   }
}
