/*
 * Delivers Event objects to listeners registered per integer event id, on the Android main thread.
 * Each Event takes a snapshot of matching subscriptions, as weak references, when it is
 * constructed. post queues the Event unless that snapshot is empty. A single background
 * DispatchLoop, launched by start, takes queued deliveries in order and posts one DeliverTask to
 * the main Handler for each enabled, still-reachable subscription. Subscriptions live in a
 * concurrent queue shared by callers and the loop, and the enabled flag lets unsubscribe stop
 * deliveries that are already queued.
 */
package com.quavovo.hsing.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.views.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EventDispatcher {

    private static volatile EventDispatcher instance = null;

    private volatile boolean running = false;
    private final ExecutorService executor;
    private final ConcurrentLinkedQueue<Subscription> subscriptions;
    private final LinkedBlockingQueue<Delivery> pendingEvents;
    private final Handler mainHandler;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    protected EventDispatcher() {
        // One core and one maximum thread keep all dispatch on a single thread. The 60 ms
        // keep-alive only concerns threads above the core size, and there are none.
        executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new EventThreadFactory(this));
        subscriptions = new ConcurrentLinkedQueue<Subscription>();
        pendingEvents = new LinkedBlockingQueue<Delivery>();
        // The Handler is bound to the main looper, so listener callbacks run on the UI thread
        // whatever thread posted the event.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be called before queued events are delivered; events posted earlier wait in
     * pendingEvents. Being synchronized with the running check stops a second call from starting a
     * second loop. running is reset when the loop ends, which allows a restart.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            executor.execute(new DispatchLoop());
        }
    }

    /**
     * Each call adds a new Subscription, so subscribing the same listener twice delivers each
     * event twice. With no ids the set is empty and nothing matches. Only events constructed after
     * this call can reach the listener.
     */
    public void subscribe(EventListener listener, int... events) {
        Subscription subscription = new Subscription(listener, true, events);
        subscriptions.add(subscription);
    }

    /**
     * Removes only the first subscription for the listener, compared by identity. Clearing enabled
     * first stops queued deliveries that still hold a weak reference to it.
     */
    public void unsubscribe(EventListener listener) {
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            if (subscription.listener == listener) {
                subscription.enabled = false;
                subscriptions.remove(subscription);
                break;
            }
        }
    }

    public void post(Event event) {
        enqueue(event);
    }

    /**
     * Events whose snapshot is empty are dropped here rather than queued. put on the unbounded
     * queue does not wait for space; an interrupt is only printed and the event is not queued.
     */
    private void enqueue(Event event) {
        Delivery delivery = new Delivery();
        delivery.event = event;
        delivery.listeners = event.listeners;
        if (delivery.listeners != null && delivery.listeners.size() > 0) {
            try {
                pendingEvents.put(delivery);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the Event constructor. Matching is by eventIds membership, and a subscription
     * with null eventIds never matches. Weak references let a subscription removed by unsubscribe
     * be collected while the event waits.
     */
    private void collectListeners(Event event) {
        event.listeners = new ArrayList<WeakReference<Subscription>>();
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            if (subscription.eventIds != null && subscription.eventIds.contains(event.id)) {
                event.listeners.add(new WeakReference<Subscription>(subscription));
            }
        }
    }

    public interface EventListener {
        void onEvent(Event e);
    }

    public static class Event {
        public final int id;
        public Object tag = null;
        public Object payload = null;
        public boolean success = false;
        public int code = 0;
        public String message;
        public Object request = null;
        public Object response = null;

        public boolean cacheHit = false;
        public boolean netInvalid = false;
        public boolean parseError = false;

        private ArrayList<WeakReference<Subscription>> listeners;

        /**
         * Constructing an Event creates the dispatcher singleton if needed, and only subscriptions
         * present at this moment will ever receive it.
         */
        public Event(int id) {
            this.id = id;
            // snapshot the subscribers of this event id at creation time
            EventDispatcher.getInstance().collectListeners(this);
        }

        /**
         * Shows a toast for at most one error, with netInvalid taking precedence over parseError.
         * Returns true when a toast was shown, and false when neither flag is set.
         */
        public boolean showErrorIfAny() {
            if (netInvalid) {
                ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                return true;
            } else if (parseError) {
                ToastUtils.show(HSingApplication.getInstance(), R.string.parse_error);
                return true;
            }
            return false;
        }
    }

    private static class Subscription {
        EventListener listener;
        HashSet<Integer> eventIds;
        boolean enabled;

        /**
         * When events is null, eventIds stays null, which collectListeners treats as matching
         * nothing.
         */
        public Subscription(EventListener listener, boolean enabled, int... events) {
            this.listener = listener;
            this.enabled = enabled;

            if (events != null) {
                this.eventIds = new HashSet<Integer>();
                for (int event : events) {
                    eventIds.add(event);
                }
            }
        }
    }

    private static class Delivery {
        Event event;
        ArrayList<WeakReference<Subscription>> listeners;
    }

    private static class DeliverTask implements Runnable {
        Event event;
        EventListener listener;

        DeliverTask(EventListener listener, Event event) {
            this.listener = listener;
            this.event = event;
        }

        @Override
        public void run() {
            listener.onEvent(event);
        }
    }

    class DispatchLoop implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a delivery arrives; deliveries are handled in the order they
                    // were posted.
                    Delivery delivery = pendingEvents.take(); // blocked
                    // deliver
                    Iterator<WeakReference<Subscription>> iterator = delivery.listeners.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<Subscription> ref = iterator.next();
                        // A cleared reference means the subscription was removed and collected, so
                        // it is skipped.
                        Subscription subscription = ref.get();
                        if (subscription == null) {
                            continue;
                        }
                        if (subscription.enabled) {
                            // Each listener gets its own main-thread task; the tasks run one after
                            // another in snapshot order.
                            mainHandler.post(new DeliverTask(subscription.listener, delivery.event));
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and finally clears running so that start can launch
                // a new one.
                Log.w("EventDispatcher", Thread.currentThread().getName() + " was interruppted", e);
            } finally {
                running = false;
            }
        }
    }
}
