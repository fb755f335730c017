/*
 * Builds a Handler whose looper runs on its own newly started HandlerThread.
 */
package com.valvirex.sdk.event;

import android.os.Handler;
import android.os.HandlerThread;

public class LooperHandler extends Handler {
    private final HandlerThread thread;

    private LooperHandler(HandlerThread thread, Callback callback) {
        super(thread.getLooper(), callback);
        this.thread = thread;
    }

    public static LooperHandler create(String name, int priority, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(name, priority);
        // The thread must start before the constructor reads getLooper, which returns null for an
        // unstarted thread and otherwise waits until the looper exists.
        thread.start();
        return new LooperHandler(thread, callback);
    }

    public static LooperHandler create(String name, int priority) {
        return create(name, priority, null);
    }
}
