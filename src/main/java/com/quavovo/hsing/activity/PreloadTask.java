package com.quavovo.hsing.activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads the ad image off the UI thread, then runs the ads screen's listener on the UI thread, so
 * the skip countdown starts once the ad can be seen.
 */
class PreloadTask implements Runnable {

    final AdsActivity loader;

    PreloadTask(AdsActivity loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Blocks until the image is in the cache or has failed; the countdown starts either way.
        ImageLoader.getInstance().loadImageSync(loader.adsPage.getImage());
        loader.runOnUiThread(new ParentDispatchTask(this));
    }
}
