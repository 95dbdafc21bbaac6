/*
 * Shows the about screen: the installed version name, an update-check button and two links that
 * open web pages in an outside viewer. Pressing the update button shows a loading dialog and asks
 * AppUpdateManager to check. The answer comes back later as dispatcher event 4001, which this
 * activity subscribes to in onCreate and unsubscribes from in onDestroy. onEvent closes the
 * dialog. When the reported version is not newer than the installed one, it also disables the
 * button and tells the user they are up to date.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.AppUpdateManager;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.PackageUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

public class AboutEncoreActivity extends BasicActivity implements View.OnClickListener, EventDispatcher.EventListener {

    private TextView versionTv;
    private Button updateButton;
    private ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_encore);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.about_hsing, backListener);
        initViews();

        EventDispatcher.getInstance().subscribe(this, 4001);
    }

    private void initViews() {
        versionTv = (TextView) findViewById(R.id.activity_about_hsing_version_tv);
        updateButton = (Button) findViewById(R.id.activity_about_hsing_update_btn);
        logoView = (ImageView) findViewById(R.id.activity_about_hsing_logo_iv);
        logoView.setImageBitmap(BitmapUtils.decodeResourceStream(getResources(), R.drawable.about_encore_logo, null));
        String version = PackageUtils.getVersionName(getApplicationContext());
        // Concatenating with an empty string turns a null version name into the text null instead
        // of passing null to setText.
        versionTv.setText(version + "");
        updateButton.setOnClickListener(this);
        findViewById(R.id.about_encore_official_page_tv).setOnClickListener(this);
        findViewById(R.id.about_encore_fb_fans_page_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_about_hsing_update_btn:
                LoadingDialog2.show(AboutEncoreActivity.this, R.string.checking_version);
                AppUpdateManager.getInstance().checkUpdate();
                // The outcome of this check reaches the screen as event 4001 in onEvent, which
                // also dismisses the dialog shown here.
                AppUpdateManager.getInstance().setAutoShowUpdate(false);
                break;

            case R.id.about_encore_fb_fans_page_tv:
                Intent facebookIntent = new Intent();
                facebookIntent.setAction(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse(ApiUrls.facebookFansUrl));
                // resolveActivity returns null when no installed app can open the URL; skipping
                // startActivity then avoids an ActivityNotFoundException, and the tap does
                // nothing.
                if (facebookIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(facebookIntent);
                }
                break;

            case R.id.about_encore_official_page_tv:
                Intent homeIntent = new Intent();
                homeIntent.setAction(Intent.ACTION_VIEW);
                homeIntent.setData(Uri.parse(ApiUrls.homeUrl));
                if (homeIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(homeIntent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here stops the dispatcher from delivering event 4001 to a destroyed
        // activity; the dialog is also closed in case a check is still pending.
        EventDispatcher.getInstance().unsubscribe(this);
        LoadingDialog2.dismiss();
        super.onDestroy();
    }

    @Override
    public void onEvent(EventDispatcher.Event ev) {
        if (isFinishing()) return;
        switch (ev.id) {
            case 4001:
                LoadingDialog2.dismiss();
                // Nothing on screen changes when the event reports an error or when cacheHit is
                // false; only past this point is the response cast to UpdateInfo.
                if (ev.showErrorIfAny() || !ev.cacheHit) {
                    return;
                }
                AppUpdateManager.UpdateInfo info = (AppUpdateManager.UpdateInfo) ev.response;

                // Example: a reported versionCode of 12 against an installed 12 or 13 disables the
                // button; 14 leaves it enabled, and nothing else happens here.
                if (info.versionCode <= PackageUtils.getVersionCode(getApplicationContext())) {
                    updateButton.setEnabled(false);
                    updateButton.setText(R.string.current_version_is_latest);
                    ToastUtils.show(this, R.string.current_version_is_latest);
                }
                break;
        }
    }

}
