/*
 * Supplies threads for EventDispatcher's single-thread executor; every thread it makes is named
 * EventBus and runs the given task.
 */
package com.quavovo.hsing.event;

import java.util.concurrent.ThreadFactory;

class EventThreadFactory implements ThreadFactory {
    final EventDispatcher dispatcher;

    EventThreadFactory(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "EventBus");
    }
}
