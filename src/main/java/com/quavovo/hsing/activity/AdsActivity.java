/*
 * Full-screen ad page that shows the image of the AdsPage passed in the "extra_ad" extra, opens
 * its link in BaseWebViewActivity when the image is tapped, and closes on the skip button. Each
 * display and each image tap is reported through ReportAdCountTask on the long-task executor, with
 * type 0 and type 1 respectively.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.listener.OnActionListener;
import com.quavovo.hsing.model.AdsPage;
import com.quavovo.hsing.views.SkipButton;

public class AdsActivity extends Activity implements View.OnClickListener {
    private ImageView adImage;
    SkipButton skipButton;
    AdsPage adsPage;
    final OnActionListener listener = new SkipStartListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        adsPage = (AdsPage) getIntent().getSerializableExtra("extra_ad");

        initViews();
        reportAdEvent(0);
    }

    private void initViews() {
        adImage = (ImageView) findViewById(R.id.ads_image);
        skipButton = (SkipButton) findViewById(R.id.jump_text);
        skipButton.setOnClickListener(this);
        skipButton.setOnCancleListener(new AdsFinishCallback(this));

        ImageLoader.getInstance().displayImage(adsPage.getImage(), adImage);
        adImage.setOnClickListener(this);

        // PreloadTask runs on its own plain thread, so initViews returns without waiting for it.
        new Thread(new PreloadTask(this)).start();
    }

    @Override
    public void finish() {
        super.finish();
        // Putting the fade transition inside finish() gives every close that goes through
        // finish(), skip button included, the same fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ads_image:
                reportAdEvent(1);
                // The ad stays open behind the web page, since this path starts the web activity
                // without calling finish().
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", adsPage.getLink());
                startActivity(intent);
                break;
            case R.id.jump_text:
                finish();
                break;
        }
    }

    private void reportAdEvent(int type) {
        TaskExecutors.getInstance().executeLong(new ReportAdCountTask(this, type));
    }

}
