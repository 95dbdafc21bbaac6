/*
 * Builds a share sheet for one song-friends item. The item constructor derives a share type code
 * from the item's type, privacy and owner, and a share text and nickname line from its type and
 * owner. The second constructor takes these values from the caller and shows the window title.
 * initView builds the target grid and starts an asynchronous avatar load, whose CoverImageListener
 * replaces coverBitmap on success. A grid tap dispatches by position to ShareManager or to the
 * clipboard, then dismisses the popup; the host must pass its activity results to
 * onActivityResult.
 */
package com.quavovo.hsing.ui.songfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.GridShareAdapter;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ShareMessageSender;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.ApiUrls;

public class SongSharePopup extends PopupWindow implements OnClickListener, OnTouchListener, OnItemClickListener {
    private ShareMessageSender shareData;
    private Activity activity;
    private View rootView;
    private GridView gridView;
    private com.quavovo.hsing.adapter.GridShareAdapter adapter;
    private String songTitle;
    private SongFriendsCircleItem item;
    private String headImgUrl;
    private int shareType;
    private String shareText;
    private String songUrl;
    /**
     * Package-private so that CoverImageListener can swap in the loaded avatar. Until then it
     * holds the launcher icon, which any share made before the load finishes will use.
     */
    Bitmap coverBitmap;
    private String nickText;
    private ShareManager shareHelper;
    private TextView titleText;

    public SongSharePopup(Activity activity, SongFriendsCircleItem item, OnClickListener queryListener) {
        super(activity);
        // With no item, the popup is dismissed at once and initView never runs, so the popup has
        // no content and no share helper.
        if (item == null) {
            dismiss();
            return;
        }
        this.activity = activity;
        this.item = item;
        songTitle = item.mSong.songName;
        headImgUrl = item.mUserInfo != null ? item.mUserInfo.headImg : "";
        songUrl = item.mSong.getSongUrl();
        // share type depends on the item type and its privacy
        if (item.mType == 2 && item.isPrivacy() && item.mUid == HSingApplication.getInstance().getUid()) {
            shareType = 4;
        } else if (item.mType == 0 && item.isPrivacy()) {
            shareType = 6;
        } else if (item.mType == 1 && item.isPrivacy()) {
            shareType = 5;
        } else {
            shareType = 2;
        }
        // Type 1 uses the chorus strings, type 0 the plain ones, and any other type the accompany
        // ones. Each has a self and an other variant, chosen by comparing item.mUid with the
        // current uid.
        if (item.mType == 1) {
            if (item.mUid == HSingApplication.getInstance().getUid()) {
                shareText = String.format(this.activity.getString(R.string.share_self_chorus), songTitle);
            } else {
                shareText = String.format(this.activity.getString(R.string.share_other_chorus), songTitle);
            }
            if (item.mUserInfo != null && item.mPartnerUserInfo != null) {
                // nickText is set only when both user infos exist, giving for example "A & B".
                // Otherwise it stays null.
                nickText = item.mUserInfo.nick + " & " + item.mPartnerUserInfo.nick;
            }
        } else if (item.mType == 0) {
            if (item.mUid == HSingApplication.getInstance().getUid()) {
                shareText = String.format(this.activity.getString(R.string.share_self), songTitle);
            } else {
                shareText = String.format(this.activity.getString(R.string.share_other), songTitle);
            }
            if (item.mUserInfo != null) {
                nickText = item.mUserInfo.nick;
            }
        } else {
            if (item.mUid == HSingApplication.getInstance().getUid()) {
                shareText = String.format(this.activity.getString(R.string.share_self_chorus_accompany), songTitle);
            } else {
                shareText = String.format(this.activity.getString(R.string.share_other_chorus_accompany), songTitle);
            }
            if (item.mUserInfo != null) {
                nickText = item.mUserInfo.nick;
            }
        }
        initView(false);
    }

    /**
     * update is true only when called from the second constructor, where it makes the window title
     * visible.
     */
    private void initView(boolean update) {
        // shareData is keyed by the song's id and is handed to ShareManager along with the
        // activity.
        shareData = new ShareMessageSender(item.mSong.SongId);
        shareHelper = new ShareManager((Activity)activity, shareData);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.friends_song_share_pop, null);
        setContentView(rootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.showFromBottom);
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        rootView.setOnTouchListener(this);
        ((TextView) rootView.findViewById(R.id.pop_layout_cancel)).setOnClickListener(this);

        String[] names = null;
        int[] resIds = null;
        // Builds that are not appbrand get a seventh target. names and resIds are parallel arrays,
        // and their order must match the positions handled in onItemClick.
        if (!ApiUrls.appName.equals("appbrand")) {
            names = new String[] {activity.getString(R.string.qsing_friends), activity.getString(R.string.facebook), activity.getString(R.string.weixin_friends),
                    activity.getString(R.string.weixin_circle), activity.getString(R.string.line), activity.getString(R.string.copy_link), activity.getString(R.string.zalo)};
            resIds = new int[] {R.drawable.share_encore, R.drawable.share_fb_friends, R.drawable.ic_wx, R.drawable.ic_wx_circle,
                    R.drawable.share_to_line, R.drawable.share_copy_link,R.drawable.share_zalo};
        } else {
            names = new String[] {activity.getString(R.string.qsing_friends), activity.getString(R.string.facebook), activity.getString(R.string.weixin_friends),
                    activity.getString(R.string.weixin_circle), activity.getString(R.string.line), activity.getString(R.string.copy_link)};
            resIds = new int[] {R.drawable.share_encore, R.drawable.share_fb_friends, R.drawable.ic_wx, R.drawable.ic_wx_circle,
                    R.drawable.share_to_line, R.drawable.share_copy_link};
        }

        adapter = new GridShareAdapter(activity, names, resIds);
        gridView = (GridView) rootView.findViewById(R.id.friend_song_share_pop_gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.window_title);
        if (update) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }


        coverBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);

        DisplayImageOptions mDisplayImgOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The avatar is requested at 72 by 72 in RGB_565 and is cached on disk only. headImgUrl is
        // empty when the item has no user info.
        ImageLoader.getInstance().loadImage(headImgUrl, new com.nostra13.universalimageloader.core.assist.ImageSize(72, 72), mDisplayImgOptions, new CoverImageListener(this));
    }

    /**
     * item must be non-null here, because it is dereferenced for the avatar and again in initView.
     */
    public SongSharePopup(Activity activity, String songUrl, String title, int shareType, String text, String nickText, SongFriendsCircleItem item) {
        super(activity);
        this.activity = activity;
        this.shareText = text;
        this.nickText = nickText;
        this.item = item;
        songTitle = title;
        this.songUrl = songUrl;
        this.shareType = shareType;
        headImgUrl = item.mUserInfo != null ? item.mUserInfo.headImg : "";
        initView(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int height = rootView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pop_layout_cancel:
            dismiss();
            break;

        default:
            break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Forwards results to ShareManager. The host activity must call this from its own
    	// onActivityResult.
    	shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the grid order built in initView: 0 qsing_friends, 1 facebook, 2
        // weixin_friends, 3 weixin_circle, 4 line, 5 copy_link, and 6 only when the seventh entry
        // exists.
        switch (position) {
        case 0:
            shareToQsing();
            dismiss();
            break;
        case 1:
            shareToFacebook();
            break;
        case 2:
            shareToWeixin();
            break;
        case 3:
            shareToWeixinCircle();
            break;
        case 4:
            shareToLine();
            break;
        case 5:
            // Reports share kind 5 through shareData, then copies shareSongUrl plus the song id to
            // the clipboard and shows a toast.
            shareData.shareMessage(5);
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(ApiUrls.shareSongUrl + item.mSong.getSongId());
            Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
            break;
        case 6:
            // Position 6 passes the song link to ShareManager.shareToZalo.
            copyLink();
            break;
        default:
            break;
        }
        // Every tap ends by dismissing the popup.
        dismiss();
    }

    private void shareToQsing() {
        // Needs item.mUserInfo to be non-null, unlike the constructors, which check it.
        shareHelper.startFriendSelect(item.mSong.getSongId(), songTitle, item.mUserInfo.nick, headImgUrl, shareType, item);
    }

    private void shareToFacebook() {
    	shareHelper.shareToFacebook(shareText, item.mSong.getSongId(), headImgUrl);
    }

    private void shareToWeixin() {
        String text = ApiUrls.shareSongUrl + item.mSong.getSongId();
        // Both weixin shares pass coverBitmap, which may still be the launcher icon placeholder.
        shareHelper.shareMusicToSession(text, songUrl, songTitle, nickText, coverBitmap);
    }

    private void shareToWeixinCircle() {
        String text = ApiUrls.shareSongUrl + item.mSong.getSongId();
        shareHelper.shareMusicToTimeline(text, songUrl, songTitle, nickText, coverBitmap);
    }

    private void shareToLine() {
        // The message is the share text, two spaces, then the song link.
        String text = shareText + "  " + ApiUrls.shareSongUrl + item.mSong.getSongId();
        shareHelper.shareToLine(text);
    }
    
    private void copyLink(){
    	shareHelper.shareToZalo(ApiUrls.shareSongUrl + item.mSong.getSongId());
    }

}
