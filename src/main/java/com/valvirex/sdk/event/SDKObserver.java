package com.valvirex.sdk.event;

public class SDKObserver extends AbsObserver {

    protected SDKObserver(String name) {
        super(name);
    }

    public static SDKObserver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the instance and its thread until getInstance is first
     * called.
     */
    private static class SingletonHolder {
        private static final SDKObserver INSTANCE = new SDKObserver("SDKObserver");
    }

}
