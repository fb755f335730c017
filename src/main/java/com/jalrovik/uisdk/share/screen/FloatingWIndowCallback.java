package com.jalrovik.uisdk.share.screen;

/**
 * Told what the user did in the screen share floating window.
 */
public interface FloatingWIndowCallback {

    /**
     * @param code 0: sharing stopped, 1: back to the app
     */
    void callback(int code);
}
