/*
 * Runnable that, when run, fires the action listener held by its owner task's loader.
 */
package com.quavovo.hsing.activity;

class ParentDispatchTask implements Runnable {

    final PreloadTask owner;

    ParentDispatchTask(PreloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loader.listener.onAction();
    }
}
