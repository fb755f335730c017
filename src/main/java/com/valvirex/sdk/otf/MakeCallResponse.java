package com.valvirex.sdk.otf;

/**
 * Result of {@link NemoSDK#makeCall}; called on the SDKObserver thread.
 */
public interface MakeCallResponse {

    /**
     * At most one of the two runs per makeCall; a newer makeCall drops a response still waiting.
     */
    void onCallSuccess();

    /**
     * @param code the engine's reason
     * @param msg  a message that can be shown to the user
     */
    void onCallFail(String code, String msg);
}
