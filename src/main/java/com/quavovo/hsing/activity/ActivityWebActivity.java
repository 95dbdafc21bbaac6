/*
 * Shows a web page that can share what it displays, set up by a Banner or Clan passed as
 * extra_object. onCreate reads the URL, uid and extra, and bindBanner or bindClan fill the share
 * title, text, URL and image, substituting tokens such as #ID#, #FID# and #UID#; the image is then
 * loaded at 72x72. The share menu item and the base class's share callbacks open ShareMenuPopup,
 * and the tapped item's position picks the channel. Each channel fills #SHARE_TYPE# in the share
 * URL before handing it to ShareManager. onPageStart rebinds the banner so each new page restores
 * its share data.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.ui.songfriends.ShareMenuPopup;
import com.quavovo.hsing.utils.ShareActivityTracker;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.ApiUrls;

public class ActivityWebActivity extends BaseWebViewActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Decides whether the share menu item is inflated. bindBanner sets it false when the banner
     * has no share URL.
     */
    private boolean shareEnabled;
    private String shareContent;
    private String shareUrl;
    private String shareImage;
    private String shareTitle;
    private String webUrl;
    Bitmap shareBitmap;
    private ShareMenuPopup shareDialog;
    private ShareManager shareHelper;

    private Banner banner;
    private int uid;
    private int familyId;
    private Object extraObject;

    private Clan clan;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        shareHelper = new ShareManager(this);
        // Marks the ShareManager as used from this screen; onDestroy clears the flag and releases
        // it.
        shareHelper.setFromActivity(true);
        Intent intent = getIntent();
        if (intent != null) {
            webUrl = intent.getStringExtra("base_webview_url");
            uid = intent.getIntExtra("extra_uid", 0);
            extraObject = intent.getSerializableExtra("extra_object");
            bindExtra();
        }
    }

    private void bindExtra() {
        // Any other extra type leaves every share field unset.
        if (extraObject instanceof Banner) {
            banner = (Banner) extraObject;
            bindBanner(banner);
        } else if (extraObject instanceof Clan) {
            Clan clan = (Clan) extraObject;
            bindClan(clan);
        }
    }

    private void bindBanner(Banner banner) {
        if (null != banner) {
            shareEnabled = banner.isShareEnable();
            shareTitle = banner.mShareTitle;
            shareContent = banner.mShareContent;
            shareUrl = banner.mShareUrl;
            if (null != shareUrl) {
                // Every '#ID#' becomes the signed-in uid, so 'x?u=#ID#' with uid 42 gives
                // 'x?u=42'. replaceAll takes a regex, and this token matches literally.
                if (shareUrl.contains("#ID#")) {
                    shareUrl = shareUrl.replaceAll("#ID#", String
                            .valueOf(HSingApplication.getInstance().getUid()));
                }
            } else {
                shareEnabled = false;
            }

            shareImage = banner.mShareImage;
            loadShareImage();
        }
    }

    private void bindClan(Clan clan) {
        if (clan != null) {
            this.clan = clan;
            familyId = clan.getFid();
            shareTitle = clan.getFamilyname();
            // The family id is formatted into the share text.
            shareContent = String.format(getResources().getString(
                    R.string.share_clan_content_d), clan.getFid());
            shareImage = clan.getAvatar();
            loadShareImage();
            // The page URL gets the family id and the uid from extra_uid (0 if absent), then also
            // serves as the share URL. webUrl must be non-null here.
            if (webUrl.contains("#FID#")) {
                webUrl = webUrl.replaceAll("#FID#", String.valueOf(familyId));
            }

            if (webUrl.contains("#UID#")) {
                webUrl = webUrl.replaceAll("#UID#", String.valueOf(uid));
            }
            shareUrl = webUrl;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.setFromActivity(false);
            shareHelper.release();
            shareHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes results on to ShareManager so the share flows it started get their results.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isHandled;

        // The share icon appears only when sharing is enabled, which bindBanner decides.
        if (shareEnabled) {
            getMenuInflater().inflate(R.menu.menu_share, menu);
            isHandled = true;
        } else {
            isHandled = super.onCreateOptionsMenu(menu);
        }

        return isHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
            case R.id.menu_share:
                // The menu item opens the share popup without changing shareUrl.
                onShareFamily(null);
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    private void loadShareImage() {
        // Uses the disk cache only, RGB_565 at two bytes per pixel and a 72x72 target size;
        // WebImageLoadListener receives the loaded image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().loadImage(
                shareImage,
                new ImageSize(72, 72),
                options,
                new WebImageLoadListener(this));
    }

    @Override
    protected void onPageStart(String url) {
        // Each page start rebinds the original banner, restoring share fields that a page may have
        // changed through onShare. With no banner, nothing changes.
        onShareBanner(null);
    }

    @Override
    public void onShareBanner(Banner banner) {
        if (banner == null) {
            banner = this.banner;
        }
        bindBanner(banner);
    }

    @Override
    protected void onShare(String title, String content, String image, String url) {
        // Only non-null arguments replace the current values, and a new image is also reloaded.
        // The popup is created once and shown at the bottom of the tool layout.
        if (url != null) {
            shareUrl = url;
        }
        if (title != null) {
            shareTitle = title;
        }
        if (content != null) {
            shareContent = content;
        }
        if (image != null) {
            shareImage = image;
            loadShareImage();
        }
        if (null == shareDialog) {
            shareDialog = new ShareMenuPopup(this, this);
        }
        shareDialog.showAtLocation(
                (View) findViewById(R.id.base_webview_tool_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onShareFamily(String url) {
        if (url != null) {
            shareUrl = url;
        }
        if (clan != null) {
            // The clan's URL is set to the argument, even when the argument is null.
            clan.mUrl = url;
        }
        if (null == shareDialog) {
            shareDialog = new ShareMenuPopup(this, this);
        }
        shareDialog.showAtLocation(
                (View) findViewById(R.id.base_webview_tool_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position picks the channel: 0 is Facebook, 1 is LINE, 2 and 3 are WeChat, 4 copies
        // the link, and 5 depends on the app name.
        switch (position) {
            case 0:
                shareToFacebook();
                break;
            case 1:
                shareToLine();
                break;
            case 2:
                shareToWechat();
                break;
            case 3:
                shareToWechatTimeline();
                break;
            case 4:
                copyShareLink();
                break;
            case 5:
                if (ApiUrls.appName.equals("oksing")) {
                    inviteFriend();
                } else {
                    shareToFacebookLink();
                }
                break;
            default:
                break;
        }
    }

    private void inviteFriend() {
        Intent intent = new Intent(this, SelectFocusFriendActivity.class);
        // Sends select type 7 and the clan to the friend picker.
        intent.putExtra("select_type", 7);
        intent.putExtra("extra_clan", clan);
        this.startActivity(intent);
        shareDialog.dismiss();
    }

    /**
     * copy the share link to clipboard
     */
    @SuppressWarnings("deprecation")
    private void copyShareLink() {
        // Each channel writes its own name into shareUrl in place of #SHARE_TYPE# and keeps the
        // result in the field.
        if (shareUrl.contains("#SHARE_TYPE#")) {
            shareUrl = shareUrl.replaceAll("#SHARE_TYPE#", "copy");
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(shareUrl);
        Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
        if (!TextUtils.isEmpty(shareUrl)) {
            // Copy shares are reported with code 5 when the URL is non-empty.
            ShareActivityTracker.getInstance().reportShare(shareUrl, 5);
        }
        shareDialog.dismiss();
    }

    /**
     * share the link to facebook
     */
    private void shareToFacebook() {
        if (shareUrl.contains("#SHARE_TYPE#")) {
            shareUrl = shareUrl.replaceAll("#SHARE_TYPE#", "fb");
        }
        shareHelper.shareLinkToFacebook(shareTitle, shareContent, shareUrl,
                shareImage, 3);
        shareDialog.dismiss();
    }

    /**
     * share to wechat as chat
     */
    private void shareToWechat() {
        if (shareUrl.contains("#SHARE_TYPE#")) {
            shareUrl = shareUrl.replaceAll("#SHARE_TYPE#", "wechat");
        }
        shareHelper
                .shareWebpageToTimeline(shareUrl, shareTitle, shareContent, shareBitmap);
        shareDialog.dismiss();
    }

    /**
     * share to wechat as timeline
     */
    private void shareToWechatTimeline() {
        if (shareUrl.contains("#SHARE_TYPE#")) {
            shareUrl = shareUrl.replaceAll("#SHARE_TYPE#",
                    "wechat_time_line");
        }
        shareHelper
                .shareWebpageToSession(shareUrl, shareTitle, shareContent, shareBitmap);
        shareDialog.dismiss();
    }

    private void shareToLine() {
        if (shareUrl.contains("#SHARE_TYPE#")) {
            shareUrl = shareUrl.replaceAll("#SHARE_TYPE#", "line");
        }
        // LINE gets the title, text and URL joined by the platform line separator.
        String param = shareTitle + System.getProperty("line.separator")
                + shareContent + System.getProperty("line.separator") + shareUrl;
        shareHelper.shareToLine(param);
        shareDialog.dismiss();
    }

    private void shareToFacebookLink() {
        if (shareUrl.contains("#SHARE_TYPE#")) {
            shareUrl = shareUrl.replaceAll("#SHARE_TYPE#", "fb");
        }
        // Hands only the URL to ShareManager's shareToZalo.
        shareHelper.shareToZalo(shareUrl);
    }
}
