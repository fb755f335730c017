package com.valvirex.sdk.otf;

import android.log.LogLevel;

/**
 * What {@link NemoSDK#init} starts the SDK with: the enterprise auth id (auth) and the options below.
 */
public class Settings {
    private final String auth;
    private String privateCloudAddress;
    private boolean uiNeedSpeakers;
    private String videoMaxResolutionTx = "1280_720";
    private int defaultCameraId = 1;
    private LogLevel logLevel;

    public Settings(String auth) {
        this.auth = auth;
    }

    public String getAuth() {
        return auth;
    }

    public String getPrivateCloudAddress() {
        return privateCloudAddress;
    }

    /**
     * @param privateCloudAddress the meeting platform's host[:port], or an http(s) URL
     */
    public void setPrivateCloudAddress(String privateCloudAddress) {
        this.privateCloudAddress = privateCloudAddress;
    }

    public boolean getUiNeedSpeakers() {
        return uiNeedSpeakers;
    }

    public void setUiNeedSpeakers(boolean uiNeedSpeakers) {
        this.uiNeedSpeakers = uiNeedSpeakers;
    }

    public String getVideoMaxResolutionTx() {
        return videoMaxResolutionTx;
    }

    public void setVideoMaxResolutionTx(String videoMaxResolutionTx) {
        this.videoMaxResolutionTx = videoMaxResolutionTx;
    }

    public int getDefaultCameraId() {
        return defaultCameraId;
    }

    /**
     * @param defaultCameraId 0 back, 1 front
     */
    public void setDefaultCameraId(int defaultCameraId) {
        this.defaultCameraId = defaultCameraId;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
