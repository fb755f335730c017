/*
 * Stores SDK settings in one private SharedPreferences file named "_config", and implements
 * ConfigStore on top of it. Each setter writes its key with apply(), and each getter reads it back
 * with a fixed default, so a missing key never fails. Whole ServerConfig and UserConfig objects
 * are kept as single JSON strings through JsonUtil. Some values, such as the capture sample rate
 * and the embedded AEC flag, are constants, and the output sample rate comes from AudioManager.
 * getEngineType is left to subclasses such as SoftConfig.
 */
package com.valvirex.sdk.module.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.util.JsonUtil;

/**
 * Configuration kept in shared preferences.
 */
public abstract class BaseConfig implements ConfigStore {
    /**
     * Kept for subclasses and for getOutputSampleRate, which gets the AudioManager system service
     * from it.
     */
    protected final Context context;
    private final SharedPreferences prefs;

    public BaseConfig(Context context, String name) {
        this.context = context;
        // Every instance opens the file "_config" whatever name it is given, so all instances read
        // and write the same keys.
        prefs = context.getSharedPreferences("_config", Context.MODE_PRIVATE);
    }

    @Override
    public void clear() {
        // Removes every key, so each getter returns its default until the key is written again.
        prefs.edit().clear().apply();
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after a put already sees the new value.
     */
    public void putString(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public void putLong(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public void putBoolean(String key, boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }

    @Override
    public void setCallNumber(String number) {
        prefs.edit().putString("callNumber", number).apply();
    }

    @Override
    public String getCallNumber() {
        // An empty string, not null, means no call number has been stored.
        return prefs.getString("callNumber", "");
    }

    @Override
    public ServerConfig getServerConfig() {
        // A missing key gives "", which skips parsing and returns null. Text that JsonUtil fails
        // to parse is logged and also gives null, so callers must handle null.
        String json = prefs.getString("ServerConfig", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonUtil.toObject(json, ServerConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setServerConfig(ServerConfig serverConfig) {
        // Stored as one JSON string under "ServerConfig", which getServerConfig turns back into an
        // object.
        prefs.edit().putString("ServerConfig", JsonUtil.toJson(serverConfig)).apply();
    }

    @Override
    public void setExtId(String extId) {
        prefs.edit().putString("extId", extId).apply();
    }

    @Override
    public void setExternalId(String externalId) {
        prefs.edit().putString("externalId", externalId).apply();
    }

    @Override
    public void setDeviceNumber(String deviceNumber) {
        prefs.edit().putString("deviceNumber", deviceNumber).apply();
    }

    @Override
    public String getSecurity() {
        return getString("security", "");
    }

    @Override
    public void setSecurity(String security) {
        putString("security", security);
    }

    @Override
    public long getDeviceId() {
        // 0 stands for no device id stored. The user and admin ids below use the same default.
        return prefs.getLong("deviceId",0);
    }

    @Override
    public void setDeviceId(long deviceId) {
        putLong("deviceId", deviceId);
    }

    @Override
    public void setDeviceUri(String deviceUri) {
        putString("deviceUri", deviceUri);
    }

    @Override
    public String getDeviceUri() {
        return getString("deviceUri","");
    }

    @Override
    public long getAdminId() {
        return prefs.getLong("adminId",0);
    }

    @Override
    public String getDeviceDisplayName() {
        return prefs.getString("deviceDisplayName", "");
    }

    @Override
    public long getUserId() {
        return prefs.getLong("userId",0);
    }

    @Override
    public void setUserId(long userId) {
        putLong("userId", userId);
    }

    @Override
    public void setDeviceDisplayName(String deviceDisplayName) {
        putString("deviceDisplayName", deviceDisplayName);
    }

    @Override
    public void setRxFrameRate(int frameRate) {
        prefs.edit().putInt("RxFrameRate", frameRate).apply();
    }

    @Override
    public int getRxFrameRate() {
        // Rx and Tx frame rates both default to 30 when nothing is stored.
        return getInt("RxFrameRate", 30);
    }

    @Override
    public void setRxResolution(String resolution) {
        prefs.edit().putString("RxResolution", resolution).apply();
    }

    @Override
    public String getRxResolution() {
        // Resolutions are stored as width_height strings, defaulting to "1280_720".
        return getString("RxResolution", "1280_720");
    }

    @Override
    public void setTxFrameRate(int frameRate) {
        prefs.edit().putInt("TxFrameRate", frameRate).apply();
    }

    @Override
    public int getTxFrameRate() {
        return getInt("TxFrameRate", 30);
    }

    @Override
    public void setTxResolution(String resolution) {
        prefs.edit().putString("TxResolution", resolution).apply();
    }

    @Override
    public String getTxResolution() {
        return getString("TxResolution", "1280_720");
    }

    @Override
    public boolean isEmbeddedAecDisabled() {
        // Always false; no preference is read.
        return false;
    }

    @Override
    public boolean isIceEnabled() {
        // The ICE, multi-720p, Opus and custom-layout flags all default to true, so only a stored
        // false turns them off.
        return getBoolean("enableIce", true);
    }

    @Override
    public boolean isMulti720pEnabled() {
        // The key is spelled "enableMulit720P". A writer must use exactly this spelling, or the
        // default true is returned.
        return getBoolean("enableMulit720P", true);
    }

    @Override
    public boolean isOpusEnabled() {
        return getBoolean("enableOpus", true);
    }

    @Override
    public void setUserConfig(UserConfig userConfig) {
        putString("UserConfig", JsonUtil.toJson(userConfig));
    }

    @Override
    public UserConfig getUserConfig() {
        // Unlike getServerConfig, there is no empty check and no catch here, so the stored text
        // (or "") goes straight to JsonUtil.
        String jsonStr = getString("UserConfig", "");
        return JsonUtil.toObject(jsonStr, UserConfig.class);
    }

    @Override
    public boolean isCustomLayoutEnabled() {
        return getBoolean("enableCustomLayout", true);
    }

    @Override
    public int getAudioSource() {
        // Default 7 when no audio source has been stored.
        return getInt("audioSource", 7);
    }

    @Override
    public int getCaptureSampleRate() {
        // Fixed at 16000 and not stored in preferences.
        return 16000;
    }

    @Override
    public String getSigVersion() {
        return getString("SigVersion", "");
    }

    @Override
    public void setSigVersion(String sigVersion) {
        putString("SigVersion", sigVersion);
    }

    @Override
    public int getOutputSampleRate() {
        // Starts at 48000 and keeps it when there is no context, no AudioManager, or an empty rate
        // property. For example, a property of "44100" makes the result 44100.
        int audioSource = 48000;

        if (context != null) {
            final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                String nativeOutputSampleRate =
                        audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (!TextUtils.isEmpty(nativeOutputSampleRate)) {
                    audioSource = Integer.parseInt(nativeOutputSampleRate);
                }
            }
        }

        return audioSource;
    }

    @Override
    public void setVideoMaxResolutionTx(String resolution) {
        prefs.edit().putString("videoMaxResolutionTx", resolution).apply();
    }

    @Override
    public String getVideoMaxResolutionTx() {
        return getString("videoMaxResolutionTx","1280_720");
    }

    @Override
    public void setUiNeedSpeakers(boolean uiNeedSpeakers) {
        putBoolean("uiNeedSpeakers", uiNeedSpeakers);
    }

    @Override
    public boolean isUiNeedSpeakers() {
        return getBoolean("uiNeedSpeakers", false);
    }

    @Override
    public void setFaceRecognizeEnabled(boolean isEnabled) {
        putBoolean("enableFaceRecognize", isEnabled);
    }

    @Override
    public boolean isFaceRecognizeEnabled() {
        return getBoolean("enableFaceRecognize", false);
    }
    @Override
    public void setSocketProxyPassword(String password) {
        putString("socketProxyPassword", password);
    }

    @Override
    public String getSocketProxyPassword() {
        // The four proxy getters return null, not "", when the key is missing, so callers can tell
        // an unset proxy from an empty one.
        return getString("socketProxyPassword", null);
    }

    @Override
    public void setSocketProxyPort(String port) {
        putString("socketProxyPort", port);
    }

    @Override
    public String getSocketProxyPort() {
        return getString("socketProxyPort", null);
    }

    @Override
    public void setSocketProxyUserName(String userName) {
        putString("socketProxyUserName", userName);
    }

    @Override
    public String getSocketProxyUserName() {
        return getString("socketProxyUserName", null);
    }

    @Override
    public void setSocketProxyIp(String ip) {
        putString("socketProxyIp", ip);
    }

    @Override
    public String getSocketProxyIp() {
        return getString("socketProxyIp", null);
    }

    @Override
    public void setAudioDumpEnabled(boolean enabled) {
        // Debug dump flags default to false. These methods and the sample-rate ones are @Override
        // but not in ConfigStore, so they come from AudioSourceConfig.
        putBoolean("debug_enable_audio_dump", enabled);
    }

    @Override
    public boolean isAudioDumpEnabled() {
        return getBoolean("debug_enable_audio_dump", false);
    }

    @Override
    public void setVideoDumpEnabled(boolean enabled) {
        putBoolean("debug_enable_video_dump", enabled);
    }

    @Override
    public boolean isVideoDumpEnabled() {
        return getBoolean("debug_enable_video_dump", false);
    }
}
