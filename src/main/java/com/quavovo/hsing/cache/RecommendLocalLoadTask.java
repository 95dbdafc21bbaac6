/*
 * Runnable that calls its loader's loadFromCache; dispatch queues it with executeShort for event
 * 513.
 */
package com.quavovo.hsing.cache;

class RecommendLocalLoadTask implements Runnable {
    final RecommendLoader owner;
    RecommendLocalLoadTask(RecommendLoader loader) {
        owner = loader;
    }

    @Override
    public void run() {
        owner.loadFromCache();
    }
}
