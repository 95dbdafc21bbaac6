/*
 * Hosts a WebView that loads the URL passed in the intent, after the #ID#, #TOKEN#, #ISVIP#,
 * #SID#, #UID# and #FID# placeholders are filled from the session and the intent extras. onCreate
 * prepares the url, and when it is non-empty, onEmojiClick builds the page view, its settings and
 * clients, and loads it. handleUrl sorts links by prefix into app screens, the app's own pages
 * (kept in this WebView) and outside pages (sent to the system browser). isOwnPage decides which
 * hosts count as own and also decides whether the JsBridge object is added. A page's file-picker
 * request stores its callback and uploadType, and onActivityResult later answers that stored
 * callback; back presses walk web history before finishing.
 */
package com.quavovo.hsing.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.PackageUtils;
import com.quavovo.hsing.utils.PhotoPicker2;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UriUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewActivity extends BasicActivity implements View.OnClickListener {
    LoadingDialogView loadingView;
    private LinearLayout noNetLayout;
    protected String url;
    String title;
    /**
     * Set true while the chrome client reports progress below 100, and cleared at 100 and in
     * onDestroy.
     */
    boolean isLoading = false;
    protected WebView webView;
    String pendingUrl;

    Button goBackButton;
    Button nextButton;
    /**
     * Read by onStopped: true makes back reload the start url, false steps back one page; it
     * defaults to true when the extra is absent.
     */
    private Boolean jumpToFirstPage;
    private Boolean hideBottomTool;
    final Context activityContext = this;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Tells onActivityResult which of the two stored callbacks is waiting, so the answer matches
     * the form the page asked for.
     */
    private int uploadType = 0;   //1: uploadMessage   2:uploadMessageArray

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);

        Intent intent = getIntent();
        url = intent.getStringExtra("base_webview_url");
        if (url == null) url = "";
        // Missing extras default to 0, so an absent song id still turns #SID# into "0".
        int nUserId = intent.getIntExtra("extra_uid", 0);
        int nSongId = intent.getIntExtra("extra_sid", 0);
        int nFamily = intent.getIntExtra("extra_fid", 0);

        // Each placeholder is replaced at every occurrence, e.g. "p?u=#ID#" with uid 42 becomes
        // "p?u=42". No placeholder contains another, so the order of the six checks does not
        // change the result.
        if(url.contains("#ID#"))
        {
            String strID = String.valueOf(HSingApplication.getInstance().getUid());
            url = url.replaceAll("#ID#", strID);
        }

        if(url.contains("#TOKEN#"))
        {
            String strToken = HSingApplication.getInstance().getToken();
            url = url.replaceAll("#TOKEN#", strToken);
        }
        if(url.contains("#ISVIP#"))
        {
            // Needs a current user, since mIsVip is read from it without a null check; the number
            // is inserted as text.
            String strVip = String.valueOf(UserInfoManager.getInstance().getCurrentUser().mIsVip);
            url = url.replaceAll("#ISVIP#", strVip);
        }

        if(url.contains("#SID#"))
        {
            String strSid = String.valueOf(nSongId);
            url = url.replaceAll("#SID#", strSid);
        }

        if(url.contains("#UID#"))
        {
            String strUid = String.valueOf(nUserId);
            url = url.replaceAll("#UID#", strUid);
        }
        if(url.contains("#FID#"))
        {
            String strFid = String.valueOf(nFamily);
            url = url.replaceAll("#FID#", strFid);
        }

        title = intent.getStringExtra("actionbar_title");
        jumpToFirstPage = intent.getBooleanExtra("isJump2FirstPage", true);
        hideBottomTool = intent.getBooleanExtra("isNoShowBottomTool", true);

        // With an empty url neither the toolbar nor the web view is set up, and webView stays
        // null, which onResume checks for.
        if (!TextUtils.isEmpty(url))
        {
            ToolbarUtils.setBackTitle(getToolbar(), this, title, backListener);
            onEmojiClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //沒有回第一頁，只有重loading

        if(null != webView)
        {
            // Calls a reLoad function defined by the page. This also fires on the first resume
            // right after onCreate, while the page may still be loading.
            webView.loadUrl("javascript:reLoad()");
        }
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not finish directly; onStopped chooses between the history and finishing.
        onStopped();
    }


    /**
     * Looks up views, so it must run after setContentView. The no-network layout reflects a single
     * connectivity check made before loading and is not updated later.
     */
    private void onEmojiClick() {
        loadingView = (LoadingDialogView) findViewById(R.id.loading_text);
        loadingView.show();
        noNetLayout = (LinearLayout) findViewById(R.id.no_net_layout);
        boolean bNetOk = NetworkUtils.isNetworkConnected();
        if(bNetOk){
            noNetLayout.setVisibility(View.GONE);
        }else{
            noNetLayout.setVisibility(View.VISIBLE);
        }


        webView = (WebView) findViewById(R.id.base_webview_wv);

        //加载ua
        String strUA = HttpHelper.getUserAgent();
        // Replaces the WebView's default user agent with the string from HttpHelper.
        webView.getSettings().setUserAgentString(strUA);

        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.base_webview_tool_layout);
        if(hideBottomTool) {
            bottomLayout.setVisibility(View.GONE);
        }
        goBackButton = (Button) findViewById(R.id.base_webview_goback_btn);
        nextButton = (Button) findViewById(R.id.base_webview_next_btn);
        goBackButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Both history buttons start disabled because a fresh WebView has no back or forward
        // entries.
        goBackButton.setEnabled(false);
        nextButton.setEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        webView.setWebViewClient(new BaseWebViewClient(this));
        webView.setWebChromeClient(new com.quavovo.hsing.activity.BaseWebChromeClient(this));

        webView.setOnKeyListener(new BackKeyListener(this));
        // Only the app's own pages get the bridge: it reads the clipboard, marks VIP and opens the
        // wallet for the page that calls it.
        if (isOwnPage(url))
            webView.addJavascriptInterface(new JsBridge(),"JSInterface");
        webView.setDrawingCacheEnabled(true);
        // Loading comes last because the clients and addJavascriptInterface only affect pages
        // loaded after they are set.
        webView.loadUrl(url);
    }

    /**
     * Chrome client that sends page file-picker requests to pickSingleFile or pickMultipleFiles,
     * and tracks load progress and the page title.
     */
    private class BaseWebChromeClient extends WebChromeClient  {
        @SuppressWarnings("unused")
        private BasicActivity activity;
        public BaseWebChromeClient(BasicActivity activity) {
            this.activity = activity;
        }

        //	For 4.1 only, for Android 3.0-4.0 you will need to override openFileChooser(ValuecCallback<Uri> uploadMsg, String acceptType) as well.
        //	In Android 5.0+ devices, Chromium-based WebView is used and the Android 4.1 method referred above will no longer be called; instead, shouldOverrideUrlLoading will be invoked with a new url value data:. The new url can safely be ignored.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            pickSingleFile(uploadMsg);
        }

        //chromium for android 5.0+
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageArray = filePathCallback;
            // pickMultipleFiles stores the callback again and sets uploadType to 2.
            pickMultipleFiles(uploadMessageArray);
            // Returning true keeps the callback pending; onActivityResult must call it once, with
            // URIs or an empty array, before the page can ask again.
            return true;
        }

        public void onProgressChanged(WebView webView, int progress) {
            // Activities and WebViews measure progress with different scales.
            // The progress meter will automatically disappear when we reach 100%

            if (progress == 100) {
                // Exactly 100 hides the spinner and clears isLoading; any lower value shows it.
                setSupportProgressBarIndeterminateVisibility(false);
                isLoading = false;
            } else {
                setSupportProgressBarIndeterminateVisibility(true);
                if (!isLoading) {
                    isLoading = true;
                }
            }
        }

        public void onReceivedTitle(WebView webView, String title) {
            // Only used when no actionbar_title extra was given. The first received title is
            // stored in title, so later page titles leave the subtitle unchanged.
            if(TextUtils.isEmpty(BaseWebViewActivity.this.title)){
                BaseWebViewActivity.this.title=title;
                BaseWebViewActivity.this.getSupportActionBar().setSubtitle(title);

            }
        }

    }

    //呼叫系統選取圖片
    void pickSingleFile(ValueCallback<Uri> filePathCallback){
        uploadType = 1;
        uploadMessage = filePathCallback;
        // The picker's result comes back through onActivityResult, which reads uploadMessage
        // because uploadType is 1.
        PhotoPicker2.pickImage(this, new ValueCallbackResetListener(this));
    }

    //選取圖片，以陣列回傳
    void pickMultipleFiles(ValueCallback<Uri[]> filePathCallback){
        uploadType = 2;
        uploadMessageArray = filePathCallback;
        PhotoPicker2.pickImage(this, new UriCallbackCancelListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel, the single callback gets null and the array callback gets an empty array.
        // Each is then cleared so it is answered only once.
        if(resultCode == RESULT_CANCELED)     //按了取消返回
        {
            if(uploadType == 1) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }else if(uploadType == 2) {
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[0]);
                    uploadMessageArray = null;
                }
            }
        }else {
            // Only request code 3 answers the page, using a URI for the crop file; every other
            // code is passed to PhotoPicker2.handleActivityResult.
            switch (requestCode) {
                case 3:
                    // With null data no callback is answered in this branch.
                    if (data != null) {
                        if (uploadType == 1) {
                            if (uploadMessage != null) {
                                Uri result = null;
                                if (data != null && resultCode == RESULT_OK) {
                                    result = UriUtils.getUriForFile(this, PhotoPicker2.getCropFilePath());
                                }
                                uploadMessage.onReceiveValue(result);
                                uploadMessage = null;
                            }
                        } else if (uploadType == 2) {
                            if (uploadMessageArray != null) {
                                Uri result = null;
                                if (data != null && resultCode == RESULT_OK) {
                                    result = UriUtils.getUriForFile(this, PhotoPicker2.getCropFilePath());
                                }

                                // A missing URI becomes an empty array, so the array callback
                                // never receives null here.
                                if(result != null){
                                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                                }else{
                                    uploadMessageArray.onReceiveValue(new Uri[0]);
                                }
                                uploadMessageArray = null;
                            }
                        }
                    }
                    break;

                default:
                    PhotoPicker2.handleActivityResult(this, requestCode, resultCode, data);

            }
        }
    }

    /**
     * Empty hooks that subclasses may override for page start and finish.
     */
    protected void onPageStart(String openUrl){
    }

    protected void onPageLoaded(String openUrl){
    }

    protected void handleUrl(String openUrl){

            if (openUrl.startsWith("uid:")){
                // "uid: 123" is trimmed to "123" and opens that user's space. A non-number leaves
                // uid at 0, and nothing opens.
                String temp = openUrl.substring("uid:".length()).trim();
                int uid = 0;
                try {
                    uid = Integer.parseInt(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uid != 0) {
                    Intent intent = new Intent(BaseWebViewActivity.this, UserSpaceActivity.class);
                    intent.putExtra("uid", uid);
                    ActivityNavigator.startActivitySafely(this, intent);
                }

            }else if(openUrl.startsWith("songid:")){
                // The text after the prefix is JSON, e.g. songid:{"songlist":[5,9],"index":1}
                // gives ids [5,9] and start position 1. A missing key throws JSONException, which
                // is caught. Each element is cast to Integer, so the list must hold whole numbers
                // in int range.
                String temp = openUrl.substring("songid:".length()).trim();
                try {
                    JSONObject jsonObject = new JSONObject(temp);
                    JSONArray jsonArray = jsonObject.getJSONArray("songlist");
                    ArrayList<Integer> songIds = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i=0;i<jsonArray.length();i++){
                            songIds.add((Integer) jsonArray.get(i));
                        }
                    }

                    int index = jsonObject.getInt("index");
                    Intent intent = new Intent(BaseWebViewActivity.this,
                            FriendsSongActivity.class);
                    intent.putExtra("extra_ids", songIds);
                    intent.putExtra("extra_position", index);
                    ActivityNavigator.startActivitySafely(this,intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(openUrl.startsWith("bind://")){
                Intent intent = new Intent(BaseWebViewActivity.this, AccountBindingActivity.class);
                startActivity(intent);
            }else if (openUrl.startsWith("goto:songLibrary")){
                startActivity(new Intent(BaseWebViewActivity.this, HotMusicActivity.class));
            }else if(openUrl.startsWith("wallet://")){
                startActivity(new Intent(this, WalletActivity.class));
                // Finishes this page after opening the wallet, so backing out of the wallet does
                // not return here.
                finish();
            }
            else if (isOwnPage(openUrl)) {
                // Own pages stay in this WebView, where the bridge decision made at load time
                // still applies.
                webView.loadUrl(openUrl);
            } else {
                // Other sites open in the phone's browser, away from the bridge.
                ActivityNavigator.startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)));
            }

    }

    /** Whether the url is on the app's own site (real_domain's host or one of its subdomains). */
    static boolean isOwnPage(String pageUrl) {
        String host = Uri.parse(pageUrl).getHost();
        String own = Uri.parse("http://" + HSingApplication.getInstance().getString(R.string.real_domain)).getHost();
        return host != null && (host.equals(own) || host.endsWith("." + own));
    }

    private void onStopped() {
        // If the WebView is on the start url or has no history, back finishes. Otherwise
        // jumpToFirstPage reloads the start url in place of one step back.
        if(jumpToFirstPage)
        {
            if(onRetry() || !webView.canGoBack())
                finish();
            else
                webView.loadUrl(url);
        }
        else
        {
            if(onRetry() || !webView.canGoBack())
                finish();
            else
                webView.goBack();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_webview_goback_btn:
                webView.goBack();
                break;
            case R.id.base_webview_next_btn:
                webView.goForward();
                break;
            case R.id.base_webview_refresh_layout:
                webView.reload();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the spinner and resets the flag before the base class unregisters its receiver and
        // tracking.
        setSupportProgressBarIndeterminateVisibility(false);
        isLoading = false;
        super.onDestroy();
        if(webView != null)
            webView.clearCache(false);
    }

    private boolean onRetry() {
        // Exact string compare against the url after placeholder replacement. A redirect or
        // trailing slash ("…/b" vs "…/b/") makes it false, so back then uses the history.
        return url.equals(webView.getUrl());
    }


    /**
     * Empty share hooks for subclasses; JsBridge forwards page calls to them.
     */
    public void onShareBanner(Banner banner){

    }

    protected void onShare(String title,String content,String imgUrl,String link){

    }

    protected void onShareFamily(String familyId){

    }

    /**
     * Object exposed to page script as JSInterface, only for own pages. Its annotated methods are
     * called on a WebView background thread, not the UI thread.
     */
    public class JsBridge{
        final BaseWebViewActivity activity = BaseWebViewActivity.this;

        @JavascriptInterface
        public void onReportComplete(boolean isSuccess) {
            if(isSuccess)
            {
                // A successful report closes this page and thanks the user; a failure keeps the
                // page and shows the network tip.
                BaseWebViewActivity.this.finish();
                ToastUtils.show(BaseWebViewActivity.this, R.string.thx_for_report_complain);
            }
            else
            {
                ToastUtils.show(BaseWebViewActivity.this, R.string.net_is_invalid_tip);
            }
        }

        @JavascriptInterface
        public void share(String title,String content,String imgUrl,String link){
            BaseWebViewActivity.this.onShare(title,content,imgUrl,link);
        }

        @JavascriptInterface
        public void shareLink(String json){
            try {
                JSONObject jsonObject = new JSONObject(json);
                Banner banner = new Banner();
                banner.mShareEnable = 1;
                // optString returns "" for missing keys; malformed JSON is caught below, and
                // nothing is shared.
                banner.mShareTitle = jsonObject.optString("title");
                banner.mShareContent = jsonObject.optString("desc");
                banner.mShareImage = jsonObject.optString("headImg");
                banner.mShareUrl = jsonObject.optString("link");

                BaseWebViewActivity.this.onShareBanner(banner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void shareFamily(String familyId){
            BaseWebViewActivity.this.onShareFamily(familyId);
        }

        @JavascriptInterface
        public void onPostComplete() {
            // Stays empty when there is no clip or the first item has no text, because the
            // resulting exception is caught.
            String clipboardString = "";
            ClipboardManager clipboard = (ClipboardManager) HSingApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                clipboardString = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(webView != null){
                // Posted to the WebView so that JsPostRunnable runs on the UI thread; it is
                // skipped when there is no WebView.
                webView.post(new JsPostRunnable(this,clipboardString));
            }
        }
        @JavascriptInterface
        public void onCopyComplete(String text) {
            ClipboardManager clipboard = (ClipboardManager) HSingApplication.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Stores the text with a null label and confirms with a toast using the application
            // context.
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
            ToastUtils.show(HSingApplication.getInstance(), R.string.copied);
        }
        @JavascriptInterface
        public void onTransComplete(boolean isSuccess) {
            if(isSuccess)
            {
                // Only a successful transfer opens the wallet; failure does nothing.
                ActivityNavigator.openWallet(BaseWebViewActivity.this);
            }
        }
        @JavascriptInterface
        public void onRenewComplete(boolean isSuccess) {
            if(isSuccess)
            {
                UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
                // Inside this branch isSuccess is true, so mIsVip always becomes 1; a false call
                // leaves the saved user unchanged.
                userInfo.mIsVip = isSuccess ? 1 : 0;
                UserInfoManager.getInstance().saveUserInfo(userInfo);
            }
        }

        @JavascriptInterface
        public void onOpenComplete(boolean isSuccess) {
            if(isSuccess)
            {
                UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
                userInfo.mIsVip = isSuccess ? 1 : 0;
                // Opening also sets the VIP level to 1 and posts event 10104 after saving, so
                // listeners read the updated user.
                userInfo.mVipLevel = 1;
                UserInfoManager.getInstance().saveUserInfo(userInfo);
                EventDispatcher.getInstance().post(new EventDispatcher.Event(10104));
            }
        }

        @JavascriptInterface
        public void onOpenAppComplete(String targetUrl) {
            // When the package named here is installed, a deep link is built. It is the default
            // URI, plus JSON carrying a controller name and {"base_webview_url": targetUrl} when a
            // target is given. An empty target or a JSON failure sends only the default URI.
            if(PackageUtils.isPackageInstalled(HSingApplication.getInstance(), "com.quavovo.kushow")) {

                String defaultUri ="kushow://app.example/";
                String data = defaultUri;

                if(!TextUtils.isEmpty(targetUrl)) {

                    try {
                        JSONObject property = new JSONObject();
                        property.put("base_webview_url",targetUrl);
                        JSONObject object = new JSONObject();
                        object.put("controller","com.quavovo.kushow.activity.BaseWebViewActivity");
                        object.put("property",property);
                        data = defaultUri + object.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data));
                startActivity(intent);
            }
            else
            {
                // When the package is not installed, the store details page opens through the
                // pinned store package. If that launch throws, a plain web page opens instead.
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                intent.setData(Uri.parse("market://details?id=com.quavovo.kushow"));
                try {
                    startActivity(intent);
                }catch (Exception e){
                    intent=new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://app.example"));
                    startActivity(intent);
                }
            }

        }
    }

}
