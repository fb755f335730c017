/*
 * Carries the login reply that NemoSDK parses with JsonUtil.toObject; it has no setters, so its
 * fields come only from the JSON. NemoSDK treats an empty callNumber as a failed login and stores
 * the callNumber as both call number and device URI.
 */
package com.valvirex.sdk.otf;

import com.valvirex.sdk.module.rest.model.ServerConfig;

/**
 * What the meeting platform returns for a login (parsed from its JSON).
 */
public class LoginResponseData {
    private String callNumber;
    private String displayName;
    private long userId;
    private long deviceId;
    private String securityKey;
    private ServerConfig serverConfig;

    public String getCallNumber() {
        return callNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getUserId() {
        return userId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    /**
     * The platform's server addresses (the engine's matrixApplicationServer among them).
     */
    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    @Override
    public String toString() {
        // securityKey is left out, so NemoSDK's "login ok" log line does not carry it.
        return "LoginResponseData{callNumber='" + callNumber + "', displayName='" + displayName + "', userId=" + userId
                + ", deviceId=" + deviceId + ", serverConfig=" + serverConfig + '}';
    }
}
