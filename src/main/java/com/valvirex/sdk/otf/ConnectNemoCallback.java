package com.valvirex.sdk.otf;

/**
 * Result of {@link NemoSDK#loginExternalAccount}; called on a network thread.
 */
public interface ConnectNemoCallback {

    void onFailed(String reason);

    /**
     * NemoSDK always passes false for isDetectingNetworkTopology, after storing the login.
     */
    void onSuccess(LoginResponseData data, boolean isDetectingNetworkTopology);

    void onNetworkTopologyDetectionFinished(LoginResponseData data);
}
