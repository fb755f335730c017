package com.valvirex.sdk.module.rest.model;

/**
 * Per-user config from the platform, stored as JSON under the "UserConfig" key.
 */
public class UserConfig {
    /** A JSON map merged into the engine's media config. */
    private String mediaConfig;
    private boolean enableFaceDetect;
    private String remoteSDKConfig;

    public String getMediaConfig() {
        return mediaConfig;
    }

    /**
     * A primitive, so a stored config without the key reads as false, where Provision's Boolean
     * can stay unset instead.
     */
    public boolean getEnableFaceDetect() {
        return enableFaceDetect;
    }

    public String getRemoteSDKConfig() {
        return remoteSDKConfig;
    }

    @Override
    public String toString() {
        return "UserConfig{mediaConfig=" + mediaConfig + ", enableFaceDetect=" + enableFaceDetect
                + ", remoteSDKConfig=" + remoteSDKConfig + "}";
    }
}
