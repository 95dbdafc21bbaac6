/*
 * Sends songs and links to WeChat, Facebook, Zalo and Line, and sends chorus invites through
 * IMInterface, for one Activity. The constructors register a WeChat API object and a Facebook
 * ShareDialog. That dialog's FacebookShareCallback reads this object's shareUrl, fromActivity and
 * shareMessageSender when a share finishes, so those fields must be set before the dialog returns.
 * The host activity must forward onActivityResult for that callback to run. release must come
 * last, since it nulls activity and wxApi.
 */
package com.quavovo.hsing.utils;

import JNI.pack.IMInterface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.km.kmusic.R;
import com.km.kmusic.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SelectFocusFriendActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.views.ToastUtils;

import org.json.JSONObject;

public class ShareManager {
	/**
	 * When true, successful shares are logged with "act_" event names and, if a URL or message is
	 * present, reported to ShareActivityTracker instead of ShareMessageSender.
	 */
	public boolean fromActivity ;
	/**
	 * May be null when the one-argument constructor is used; the share-reporting paths check for
	 * null before calling it.
	 */
	ShareMessageSender shareMessageSender;

	Activity activity;
	private IWXAPI wxApi;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Set by shareLinkToFacebook and read by FacebookShareCallback to choose how a share is
	 * reported.
	 */
	String shareUrl;
	private String imageUrl;
	private String shareTitle;
	private int scene;

	public ShareManager(Activity act) {
		this.activity = act;
		// The API object is created on the application context, not the activity, and is then
		// registered under the same app id.
		wxApi = WXAPIFactory.createWXAPI(HSingApplication.getInstance(),
				ApiUrls.wxId, false);
		wxApi.registerApp(ApiUrls.wxId);
		initFacebook(act);
	}
	
	public ShareManager(Activity act, ShareMessageSender shareMessageSender) {
		this.shareMessageSender = shareMessageSender;
		this.activity = act;
		wxApi = WXAPIFactory.createWXAPI(HSingApplication.getInstance(),
				ApiUrls.wxId, false);
		wxApi.registerApp(ApiUrls.wxId);
		initFacebook(act);
	}

	private void initFacebook(Activity act) {
		// Each ShareManager has its own CallbackManager; onActivityResult hands results to it, and
		// it delivers them to the FacebookShareCallback registered here.
		callbackManager=CallbackManager.Factory.create();
		shareDialog = new ShareDialog(act);
		shareDialog.registerCallback(callbackManager, new FacebookShareCallback(this, act));
	}

	public void release() {
		if (wxApi != null) {
			wxApi.unregisterApp();
			wxApi = null;
		}
		activity = null; 
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public void startFriendSelect(int songId, String songName,
			String extraSongUserNick, String extraSongUserImage, int select_type, 
			SongFriendsCircleItem item) {
		// activity must still be set, so this method cannot follow release.
		Intent intent = new Intent(activity, SelectFocusFriendActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("select_type", select_type);
		intent.putExtra("song_id", songId);
		intent.putExtra("extra_song_name", songName);
		intent.putExtra("extra_song_user_nick", extraSongUserNick);
		intent.putExtra("extra_song_user_image", extraSongUserImage);
		intent.putExtra("extra_song_item", item);
		activity.startActivity(intent);
	}

	public void shareWebpageToSession(String url, String title,
			String description, Bitmap thumb) {
		checkWeChatAvailable();
		// The static fields of WXEntryActivity carry the pending share type, scene and URL to the
		// activity that receives WeChat's response, so they are set before the request is sent.
		WXEntryActivity.url = url;
		WXEntryActivity.pendingType = 3;
		WXEntryActivity.pendingScene = 1;

		WXWebpageObject wxMedia2 = new WXWebpageObject();
		wxMedia2.webpageUrl = url;

		sendMediaToWeChat(wxMedia2, title, description, thumb, "webpage",
				SendMessageToWX.Req.WXSceneTimeline);
	}

	public void shareWebpageToTimeline(String url, String title,
			String description, Bitmap thumb) {
		checkWeChatAvailable();
		WXEntryActivity.url = url;
		WXEntryActivity.pendingType = 3;
		WXEntryActivity.pendingScene = 2;

		WXWebpageObject wxMedia2 = new WXWebpageObject();
		wxMedia2.webpageUrl = url;
		sendMediaToWeChat(wxMedia2, title, description, thumb, "webpage",
				SendMessageToWX.Req.WXSceneSession);
	}

	public void sendMediaToWeChat(WXMediaMessage.IMediaObject mediaObject, String title,
			String description, Bitmap thumb, String tagPrefix, int scene) {

		checkWeChatAvailable();
		WXMediaMessage msg = new WXMediaMessage(mediaObject);
		msg.title = title;
		msg.description = description;
		msg.thumbData = BitmapUtils.toPngBytes(thumb, false);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the tag prefix plus the current time; for example, "webpage" at
		// 12345 ms gives "webpage12345", so each request gets its own id.
		req.transaction = buildTransaction(tagPrefix);
		req.message = msg;
		req.scene = scene;

		wxApi.sendReq(req);
	}

	public void shareMusicToSession(String musicUrl, String dataUrl,
			String title, String description, Bitmap thumb) {
		checkWeChatAvailable();
		// Unlike the webpage methods, the music shares also hand shareMessageSender to
		// WXEntryActivity, and they set pendingScene only after sendReq returns.
		WXEntryActivity.pendingType = 1;
		WXEntryActivity.pendingMessageSender = shareMessageSender;
		WXMusicObject musicObj = new WXMusicObject();
		musicObj.musicUrl = musicUrl;
		musicObj.musicDataUrl = dataUrl;

		WXMediaMessage msgObj = new WXMediaMessage();
		msgObj.mediaObject = musicObj;
		msgObj.title = title;
		msgObj.description = description;
		msgObj.thumbData = BitmapUtils.toPngBytes(thumb, false);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msgObj;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
		WXEntryActivity.pendingScene = 2;
	}

	public void shareMusicToTimeline(String musicUrl, String dataUrl,
			String title, String description, Bitmap thumb) {
		checkWeChatAvailable();
		WXEntryActivity.pendingType = 1;
		WXEntryActivity.pendingMessageSender = shareMessageSender;
		WXMusicObject musicObj = new WXMusicObject();
		musicObj.musicUrl = musicUrl;
		musicObj.musicDataUrl = dataUrl;

		WXMediaMessage msgObj = new WXMediaMessage();
		msgObj.mediaObject = musicObj;
		msgObj.title = title;
		msgObj.description = description;
		msgObj.thumbData = BitmapUtils.toPngBytes(thumb, false);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msgObj;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
		WXEntryActivity.pendingScene = 1;

	}

	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond time as the id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void shareToZalo(String message) {
		// The install check comes first so that a missing app gives a toast instead of a failed
		// start; the catch covers the case where the intent still finds no receiver.
		if (PackageUtils.isPackageInstalled(activity, "com.zing.zalo")) {
			try {
				Intent zalo = new Intent();
				zalo.setAction(Intent.ACTION_SEND);
				zalo.putExtra(Intent.EXTRA_TEXT, message);
				zalo.setType("text/plain");
				zalo.setPackage("com.zing.zalo");
				activity.startActivity(zalo);
				// Logging happens right after the intent starts, before Zalo reports whether
				// anything was sent.
				if (fromActivity) {
					HttpReporter.logFacebookEvent(activity, "act_zalo");
				} else {
					EventDispatcher.getInstance().post(
							new Event(10103));
					HttpReporter.logFacebookEvent(activity, "zalo");
				}
				HttpReporter.logShareEvent(R.string.zalo);
				// The message doubles as the URL reported to ShareActivityTracker; an empty
				// message or a share not from an activity page goes to ShareMessageSender with
				// type 6.
				if (TextUtils.isEmpty(message) || !fromActivity) {
					if (shareMessageSender != null) {
						shareMessageSender.shareMessage(6);
					}
				}else {
					ShareActivityTracker.getInstance().reportShare(message, 6);
				}
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				ToastUtils.show(HSingApplication.getInstance(),
						R.string.zalo_uninstalled);
			}
		} else {
			ToastUtils.show(HSingApplication.getInstance(),
					R.string.zalo_uninstalled);
		}

	}

	public void shareToLine(String message) {
		if (PackageUtils.isPackageInstalled(activity, "jp.naver.line.android")) {
			try {
				Intent line = new Intent(Intent.ACTION_SEND);
				line.setType("text/plain");
				line.setPackage("jp.naver.line.android");
				line.putExtra(Intent.EXTRA_TEXT, message);
				line.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(line);
				if (fromActivity) {
					HttpReporter.logFacebookEvent(activity, "act_line");
				} else {
					EventDispatcher.getInstance().post(
							new Event(10103));
					HttpReporter.logFacebookEvent(activity, "line");
				}
				HttpReporter.logShareEvent(R.string.line);
				// Same routing as Zalo, with type 4 for Line.
				if (TextUtils.isEmpty(message) || !fromActivity) {
					if (shareMessageSender != null) {
						shareMessageSender.shareMessage(4);
					}
				}else {
					ShareActivityTracker.getInstance().reportShare(message, 4);
				}
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				ToastUtils.show(HSingApplication.getInstance(),
						R.string.line_uninstalled);
			}
		} else {
			ToastUtils.show(HSingApplication.getInstance(),
					R.string.line_uninstalled);
		}
	}

	public void shareToFacebook(String caption, int songId,
			String share_image_url) {

		shareTitle = caption;
		// The link is the song share URL with the id appended; for example, id 42 gives
		// ApiUrls.shareSongUrl followed by "42". The stored values are then passed on with scene
		// 1.
		shareUrl = ApiUrls.shareSongUrl + songId;
		imageUrl = share_image_url;
		shareLinkToFacebook(shareTitle,
				activity.getString(R.string.fb_caption_content), shareUrl,
				imageUrl, 1);
	}

	public void shareLinkToFacebook(String shareTitle, String description,
			String url, String share_image_url, int scene) {
		// These fields are saved before the dialog opens because FacebookShareCallback reads
		// shareUrl when the share completes.
		this.shareTitle = shareTitle;
		shareUrl = url;
		imageUrl = share_image_url;
		this.setScene(scene);

		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
				.setContentTitle(shareTitle)
				.setContentUrl(Uri.parse(url))
				.setContentDescription(description);

		// The image is optional; an empty or null URL leaves it unset.
		if (!TextUtils.isEmpty(share_image_url)) {
			builder.setImageUrl(Uri.parse(share_image_url));
		}
		ShareLinkContent content = builder.build();
        shareDialog.show(content);

	}

	public static void sendChorusInvite(int songId, String songName, int toUid,
			String nickName, String headImg, boolean secret_chorus_invite) {
		// The payload is {"song":{"id","name"},"user":{"nick","headImg"}}; a JSON error only
		// prints its stack trace, and whatever was built so far is sent.
		JSONObject object = new JSONObject();
		JSONObject songObject = new JSONObject();
		JSONObject userObject = new JSONObject();
		try {
			songObject.put("id", songId);
			songObject.put("name", songName);
			userObject.put("nick", nickName);
			userObject.put("headImg", headImg);
			object.put("song", songObject);
			object.put("user", userObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int msgType = 50;
		String msgContent = "【"
				+ HSingApplication.getInstance().getString(
						R.string.chorus_invite) + "】" + songName;
		// A secret invite changes both the message type and the bracketed label placed before the
		// song name.
		if (secret_chorus_invite) {
			msgType = 53;
			msgContent = "【"
					+ HSingApplication.getInstance().getString(
							R.string.chorus_invite_privacy) + "】" + songName;
		}
		IMInterface.talkto(toUid, msgType, msgContent, object.toString());
	}

	public void onActivityResult(int reqCode, int resCode, Intent data) {
		// The host activity's onActivityResult must call this, or Facebook share results never
		// reach FacebookShareCallback.
		callbackManager.onActivityResult(reqCode, resCode, data);
	}

	public void checkWeChatAvailable() {
		// Shows a toast when WeChat is missing or too old for the API; it returns nothing, so the
		// calling share method goes on to build and send its request.
		if (!(wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI())) {
			ToastUtils.show(HSingApplication.getInstance(),
					R.string.open_wx_fail);
		}
	}
	
	public void setFromActivity(boolean from){
		// Set this before sharing: it chooses the "act_" log names and whether
		// ShareActivityTracker gets the report.
		fromActivity=from;
	}
	
}
