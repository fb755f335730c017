/*
 * Collects the engine configuration: the constructor fixes the device identity, and each setter
 * fills one optional key before the object is sent to the engine as JSON. Optional values are
 * boxed so that a key never set stays null, while adminId and deviceId are primitive, can never be
 * null and so always take part.
 */
package com.valvirex.module.call.data;

import java.util.ArrayList;

/**
 * The engine configuration. It is sent as JSON through ICallSdk.setConfig, so each field name is
 * the engine's config key; fields left null are not sent.
 */
public class Provision {
    /**
     * deviceUri, displayName, adminId and deviceId have no setters; they are set only through the
     * constructor.
     */
    private String deviceUri;
    private String displayName;
    private long adminId;
    private long deviceId;
    private String deviceType;
    /**
     * Boxed Boolean: null means the key is left out of the JSON, and once the primitive setter has
     * run it can only be true or false.
     */
    private Boolean enableIce;
    private Boolean enableOpus;
    private Boolean enableMulti720P;
    private Boolean toggleCustomLayout;
    private String matrixApplicationServer;
    /**
     * Integer rather than int for the same reason: setMaxFrameRateTx(30) stores 30, while a
     * provision never given a rate leaves the key out.
     */
    private Integer maxFrameRateTx;
    private String maxResolutionTx;
    private Integer maxFrameRateRx;
    private String maxResolutionRx;
    private String mediaConfig;
    /**
     * The caller's list object is kept as is, so changes the caller makes to that list later are
     * seen through this field.
     */
    private ArrayList<String> encoderGroups;
    private Boolean enableFaceDetect;
    private String remoteSDKConfig;
    private String securityKey;
    private Boolean uiNeedSpeakers;
    private Boolean enableFaceRecognize;
    /**
     * The SOCKS proxy settings, port included, are all strings, stored as given with no parsing or
     * check here.
     */
    private String socksProxyIp;
    private String socksProxyPort;
    private String socksProxyUserName;
    private String socksProxyPassword;

    public Provision(String deviceUri, String displayName, long adminId, long deviceId) {
        this.deviceUri = deviceUri;
        this.displayName = displayName;
        this.adminId = adminId;
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEnableIce(boolean enableIce) {
        this.enableIce = enableIce;
    }

    public void setEnableOpus(boolean enableOpus) {
        this.enableOpus = enableOpus;
    }

    public void setEnableMulti720P(boolean enableMulti720P) {
        this.enableMulti720P = enableMulti720P;
    }

    public void setToggleCustomLayout(boolean toggleCustomLayout) {
        this.toggleCustomLayout = toggleCustomLayout;
    }

    public void setMatrixApplicationServer(String matrixApplicationServer) {
        this.matrixApplicationServer = matrixApplicationServer;
    }

    public void setMaxFrameRateTx(int maxFrameRateTx) {
        this.maxFrameRateTx = maxFrameRateTx;
    }

    public void setMaxResolutionTx(String maxResolutionTx) {
        this.maxResolutionTx = maxResolutionTx;
    }

    public void setMaxFrameRateRx(int maxFrameRateRx) {
        this.maxFrameRateRx = maxFrameRateRx;
    }

    public void setMaxResolutionRx(String maxResolutionRx) {
        this.maxResolutionRx = maxResolutionRx;
    }

    public void setMediaConfig(String mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public void setEncoderGroups(ArrayList<String> encoderGroups) {
        this.encoderGroups = encoderGroups;
    }

    /**
     * Unlike the other Boolean setters this one takes a Boolean, so passing null clears the key
     * again.
     */
    public void setEnableFaceDetect(Boolean enableFaceDetect) {
        this.enableFaceDetect = enableFaceDetect;
    }

    public void setRemoteSDKConfig(String remoteSDKConfig) {
        this.remoteSDKConfig = remoteSDKConfig;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setUiNeedSpeakers(boolean uiNeedSpeakers) {
        this.uiNeedSpeakers = uiNeedSpeakers;
    }

    public void setEnableFaceRecognize(boolean enableFaceRecognize) {
        this.enableFaceRecognize = enableFaceRecognize;
    }

    public void setSocksProxyIp(String socksProxyIp) {
        this.socksProxyIp = socksProxyIp;
    }

    public void setSocksProxyPort(String socksProxyPort) {
        this.socksProxyPort = socksProxyPort;
    }

    public void setSocksProxyUserName(String socksProxyUserName) {
        this.socksProxyUserName = socksProxyUserName;
    }

    public void setSocksProxyPassword(String socksProxyPassword) {
        this.socksProxyPassword = socksProxyPassword;
    }
}
