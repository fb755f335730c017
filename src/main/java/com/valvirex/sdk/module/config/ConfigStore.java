/*
 * Declares the full set of cached settings: ids, call and device data, video rates and
 * resolutions, feature flags, JSON-backed server and user configs, socket proxy fields and debug
 * dump flags. Together with what AudioSourceConfig declares, these form the configuration
 * contract. BaseConfig implements every method except getEngineType, which each concrete class
 * such as SoftConfig supplies.
 */
package com.valvirex.sdk.module.config;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;

import vulture.module.audio.AudioSourceConfig;

/**
 * 所有缓存的配置
 */
@SuppressWarnings("unused")
public interface ConfigStore extends AudioSourceConfig {

    /**
     * Drops every stored setting, after which the getters return their defaults.
     */
    void clear();

    void setCallNumber(String number);

    String getCallNumber();

    /**
     * In BaseConfig this returns null when nothing is stored or the stored JSON fails to parse.
     */
    ServerConfig getServerConfig();

    void setServerConfig(ServerConfig serverConfig);

    void setExtId(String extId);

    void setExternalId(String externalId);

    void setDeviceNumber(String deviceNumber);

    String getSecurity();

    void setSecurity(String security);

    long getDeviceId();

    void setDeviceId(long deviceId);

    void setDeviceUri(String deviceUri);

    String getDeviceUri();

    long getAdminId();

    String getDeviceDisplayName();

    long getUserId();

    void setUserId(long userId);

    void setDeviceDisplayName(String deviceDisplayName);

    void setRxFrameRate(int frameRate);

    int getRxFrameRate();

    void setRxResolution(String resolution);

    String getRxResolution();

    void setTxFrameRate(int frameRate);

    int getTxFrameRate();

    void setTxResolution(String resolution);

    String getTxResolution();

    boolean isIceEnabled();

    boolean isMulti720pEnabled();

    boolean isOpusEnabled();

    void setUserConfig(UserConfig userConfig);

    UserConfig getUserConfig();

    boolean isCustomLayoutEnabled();

    String getSigVersion();

    void setSigVersion(String sigVersion);

    void setUiNeedSpeakers(boolean uiNeedSpeakers);

    boolean isUiNeedSpeakers();

    void setFaceRecognizeEnabled(boolean isEnabled);

    boolean isFaceRecognizeEnabled();

    void setSocketProxyPassword(String password);

    /**
     * The proxy getters may return null when no value was ever set.
     */
    String getSocketProxyPassword();

    void setSocketProxyPort(String port);

    String getSocketProxyPort();

    void setSocketProxyUserName(String userName);

    String getSocketProxyUserName();

    void setSocketProxyIp(String ip);

    String getSocketProxyIp();

    void setVideoDumpEnabled(boolean enabled);

    boolean isVideoDumpEnabled();

    /**
     * The only method BaseConfig leaves abstract. SoftConfig returns "SOFT".
     */
    String getEngineType();

}
