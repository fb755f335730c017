/*
 * Supplies one shared observer, created lazily and thread-safely on the first getInstance call
 * through the nested holder class.
 */
package com.valvirex.sdk.event;

import android.os.Message;

public class SDKObserver extends AbsObserver {

    protected SDKObserver(String name) {
        super(name);
    }

    public static SDKObserver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Hands an event to every listener, on this observer's thread. */
    public void postEvent(Message message) {
        sendToRouter(message);
    }

    private static class SingletonHolder {
        private static final SDKObserver INSTANCE = new SDKObserver("SDKObserver");
    }

}
