/*
 * Runnable that calls its loader's fetchMoreById; dispatch queues it with executeLong for event
 * 514.
 */
package com.quavovo.hsing.cache;

class RecommendMoreByIdTask implements Runnable {
    final RecommendLoader owner;
    RecommendMoreByIdTask(RecommendLoader loader) {
        owner = loader;
    }

    @Override
    public void run() {
        owner.fetchMoreById();
    }
}
