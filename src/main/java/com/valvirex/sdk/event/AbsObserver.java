/*
 * Fans each routed message out to a set of listeners on the router's handler thread. Listeners are
 * keys of a concurrent map, so other threads can add, remove or clear them while a dispatch is
 * iterating.
 */
package com.valvirex.sdk.event;

import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public abstract class AbsObserver extends AbsRouter {
    private final Logger logger = Logger.getLogger(AbsObserver.class.getSimpleName());
    /**
     * The Integer value carries nothing and only the key set is read, so the map works as a set.
     */
    protected ConcurrentHashMap<EventListener, Integer> observers = new ConcurrentHashMap<>();


    protected AbsObserver(String name) {
        super(name);
    }

    @Override
    protected void dispatchMessage(final Message msg) {
        Iterator<EventListener> it = observers.keySet().iterator();
        while (it.hasNext()) {
            EventListener observer = it.next();
            if (observer == null) {
                it.remove();
                continue;
            }
            // A listener that throws is logged and skipped, so the later ones still get the
            // event.
            try {
                observer.onEvent(msg);
            } catch (Exception e) {
                logger.info("error in handle message, what: " + msg.what + ", arg1: " + msg.arg1 + ", exception: "
                        + e.toString());
            }
        }
    }

    /**
     * Adding the same listener twice keeps a single entry, so it is notified once per event; a
     * null listener is ignored.
     */
    public void addListener(EventListener listener) {
        if (listener != null) {
            observers.put(listener, 0);
        }
    }

    public void removeListener(EventListener listener) {
        if (listener != null) {
            observers.remove(listener);
        }
    }

    public void clearListeners() {
        observers.clear();
    }

    public interface EventListener {
        void onEvent(Message message);
    }
}
