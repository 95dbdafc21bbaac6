/*
 * Runnable that calls its loader's fetchHome; dispatch queues it with executeLong for event 512.
 */
package com.quavovo.hsing.cache;

class RecommendHomeTask implements Runnable {
    final RecommendLoader owner;

    RecommendHomeTask(RecommendLoader loader) {
        owner = loader;
    }

    @Override
    public void run() {
        owner.fetchHome();
    }
}
