package com.valvirex.sdk.otf;

/**
 * State of a content (dual) stream; the ordinal is the engine's state value.
 */
public enum NemoDualState {
    /**
     * Order matters: NemoSDK maps the engine value by ordinal, and an out-of-range value to
     * FAILED.
     */
    IDLE,
    START,
    STOP,
    FAILED
}
