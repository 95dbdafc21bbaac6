/*
 * Runnable that calls its loader's loadMoreFromCache; dispatch queues it with executeShort for
 * events 514 and 515.
 */
package com.quavovo.hsing.cache;

class RecommendMoreLocalTask implements Runnable {
    final RecommendLoader owner;
    RecommendMoreLocalTask(RecommendLoader loader) {
        owner = loader;
    }

    @Override
    public void run() {
        owner.loadMoreFromCache();
    }
}
