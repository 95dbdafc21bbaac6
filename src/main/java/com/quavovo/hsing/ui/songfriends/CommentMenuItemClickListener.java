/*
 * Handles taps in the activity's overflow menu popup and dispatches on the row id. Id 0 opens a
 * web-view report page for the song item the activity currently shows. Id 1 opens the upload
 * screen to store that work, unless the work is marked private. Both branches read the current
 * item from the activity's song item holder and start nothing when it is null; any other id only
 * closes the popup.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.recorded.UploadFileActivity;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ToastUtils;

class CommentMenuItemClickListener implements AdapterView.OnItemClickListener {
    final FriendsSongActivity activity;

    CommentMenuItemClickListener(FriendsSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The popup is dismissed before the switch, so it closes for every id, including ids no
        // case handles.
        activity.menuPopup.dismiss();
        // The adapter row id, not the position, chooses the action; it is cast to int so the
        // switch can use it.
        switch ((int) id) {
            case 0: {// 举报
                SongFriendsCircleItem item = activity.songItemHolder.getCurrentItem();
                if (item != null) {
                    Intent intent = new Intent(activity,
                            BaseWebViewActivity.class);
                    intent.putExtra("actionbar_title",
                            activity.getString(R.string.report_complain));
                    intent.putExtra("base_webview_url",
                            ApiUrls.reportReasonUrl);
                    // The report page gets the song id and the author's uid as extras, alongside
                    // the fixed report-reason URL and a localized title.
                    intent.putExtra("extra_sid", item.mSong.getSongId());
                    intent.putExtra("extra_uid", item.mUserInfo.uid);
                    activity.startActivity(intent);
                }
            }
            break;
            case 1: {// 收藏
                // The current item is fetched again for each test, so each branch sees whatever
                // the holder returns at that moment.
                if (activity.songItemHolder.getCurrentItem() == null) {
                    // Without a current item, only the popup closes.
                } else if (activity.songItemHolder.getCurrentItem().isPrivacy()) {
                    // For private works only a toast is shown and no activity is started.
                    ToastUtils.show(activity.getApplicationContext(),
                            R.string.privacy_not_allow_collect);
                } else {
                    Intent intent = new Intent(activity,
                            UploadFileActivity.class);
                    SongFriendsCircleItem item = activity.songItemHolder.getCurrentItem();
                    intent.putExtra("partner_nick", item.mUserInfo.nick);
                    intent.putExtra("song", item.mSong);
                    intent.putExtra("work_author", item.mUserInfo);
                    // The custom action marks this start as a store-chorus request; the partner's
                    // nick, the song and the author's user info travel with it as extras.
                    intent.setAction("action_store_chorus");
                    activity.startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
    }
}
