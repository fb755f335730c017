/*
 * Routes call-control requests to a CallModuleProcessor engine: messages delivered to
 * dispatchMessage are turned into engine calls, and the public methods call the engine directly.
 * The field callIndex is the shared state that ties them together; it is set when a call is
 * started or an incoming call is accepted, and it is then used by hangup, DTMF, recording, mute
 * and mode requests that carry no index of their own. updateProvision builds a fresh Provision
 * from the ConfigStore, with a media-config JSON chosen by the transmit resolution setting, and
 * hands it to the engine. SDK-wide events arrive through onEvent and are forwarded to the engine
 * as network and signaling updates until release detaches everything.
 */
package com.valvirex.sdk.module;

import android.content.Context;
import android.log.L;
import android.media.projection.MediaProjection;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.sdk.event.AbsObserver;
import com.valvirex.sdk.event.AbsRouter;
import com.valvirex.sdk.event.LooperHandler;
import com.valvirex.sdk.event.SDKObserver;
import com.valvirex.sdk.model.AnswerCallParams;
import com.valvirex.sdk.module.config.ConfigStore;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.util.Booleans;
import com.valvirex.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vulture.module.call.CallModuleProcessor;
import vulture.module.call.sdk.CallSdkJniListener;

/**
 * Acts both as a router for requests and as an SDK observer listener, and the engine receives this
 * instance as its CallModuleConfig.
 */
public class CallModule extends AbsRouter implements AbsObserver.EventListener, CallModuleProcessor.CallModuleConfig{
    private static final String TAG = "CallModule";
    /**
     * Processor that performs the call operations; this class only translates requests and events
     * into calls on it.
     */
    private final CallModuleProcessor engine;
    /**
     * Index of the current call, either returned by engine.startCall or given when an incoming
     * call is accepted, and zero until one of these happens. Methods that take no index argument
     * act on this value.
     */
    private int callIndex;
    /**
     * Source of the caller number, the provisioning fields and the proxy settings;
     * updateSigVersion also writes back into it.
     */
    private final ConfigStore callConfig;
    /**
     * Built from the call thread handler and the engine; release() releases it and sets it to
     * null.
     */
    protected CallSdkJniListener jniListener;

    public CallModule(Context context, ConfigStore config) {
        super("CallModule");
        this.callConfig = config;
        // The handler is given only to the JNI listener and is not kept as a field.
        LooperHandler threadedHandler = LooperHandler.create("CallModuleThread", Process.THREAD_PRIORITY_DEFAULT);
        // The engine must exist before the JNI listener is built, because the listener is
        // constructed with it.
        engine = new CallModuleProcessor(context, config, this);
        jniListener = new CallSdkJniListener(threadedHandler, engine);
        // Default layout and audio feature are set on the engine before the module starts
        // listening for SDK events.
        engine.setDefaultLayout();
        engine.enableAudioFeature();
        // Registering here means onEvent can be called as soon as the constructor returns;
        // release() removes this listener.
        SDKObserver.getInstance().addListener(this);
    }

    /**
     * Get the call statistics of the current call.
     * @return call statistics.
     */
    public NewStatisticsInfo getStatisticsInfo() {
        return engine.getStatisticsInfo();
    }

    public Map<String, Object> getStatistics() {
        return engine.getStatistics();
    }

    public boolean isMicMute() {
        return engine.isMicMute();
    }

    public void setMicMute(boolean mute) {
        engine.setMicMute(mute);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        L.i(TAG, "[handleMessage start]: " + msg.what);
        switch (msg.what) {
            // Starts a call. The parameter map must hold callee_uri, password, micMute, videoMute,
            // hide_id and scheduledEventId; the three boolean entries are unboxed, so a missing
            // one throws a NullPointerException.
            case 3000: {
                HashMap<String, Object> paramMap = (HashMap<String, Object>) msg.obj;
                paramMap.put("caller_number", callConfig.getCallNumber());
                String calleeUri = (String) paramMap.get("callee_uri");
                String token = (String) paramMap.get("password");
                boolean isMicMute = (boolean) paramMap.get("micMute");
                boolean isVideoMute = (boolean) paramMap.get("videoMute");
                boolean isHideId = (boolean) paramMap.get("hide_id");
                String scheduledEventId = (String) paramMap.get("scheduledEventId");
                // These keys travel as separate arguments, so they are removed from the caller's
                // map in place before serializing. For example, a map with those six keys plus one
                // extra key becomes JSON holding only the extra key and caller_number.
                paramMap.remove("password");
                paramMap.remove("callee_uri");
                paramMap.remove("micMute");
                paramMap.remove("videoMute");
                paramMap.remove("hide_id");
                paramMap.remove("scheduledEventId");
                String paramsJson = JsonUtil.toJson(paramMap);
                // The returned index becomes the current call for later requests that have no
                // index.
                callIndex = engine.startCall(calleeUri, token,
                        paramsJson, isMicMute, isVideoMute, isHideId, scheduledEventId);
                break;
            }
            case 3113: {
                String data = (String) msg.obj;
                engine.sendDtmf(callIndex, data, data);
                break;
            }
            case 3044: {
                FECCCommand feccCommand = (FECCCommand) msg.obj;
                // arg1 carries the call index and arg2 the angle, the same order that
                // sendFarEndControl passes.
                engine.farEndHardwareControl(msg.arg1, feccCommand, msg.arg2);
                break;
            }
            case 3067: {
                onContentState(msg);
                break;
            }
            case 3078:
                engine.setContentSupport(Booleans.i2b(msg.arg1));
                break;
            // These two codes are accepted without any action, so they skip the unhandled-message
            // log in the default branch.
            case 3081:
            case 3083:
                break;
            case 3082:
                // Hangs up the current call, with msg.obj as the reason string.
                engine.dropCall(callIndex, (String) msg.obj);
                break;
            case 3085:
                // Both entries must be present; hangup_end_record is unboxed, so a missing value
                // throws.
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                String reason = (String) map.get("hangup_reason");
                boolean record = (boolean) map.get("hangup_end_record");
                engine.dropAllCalls(reason, record);
                break;
            case 3091:
                engine.changeCallMode(callIndex, Booleans.i2b(msg.arg1));
                break;
            case 3095:
                AnswerCallParams params = (AnswerCallParams) msg.obj;
                handleIncomingCallAnswer(params.callInfo, params.accept, params.replace, params.index);
                break;
            case 3096:
                engine.setForceTargetParticipant(msg.arg1);
                break;
            case 3110:
                L.i(TAG, "user drop callModule index == " + callIndex + "remoteUri==" + msg.obj);
                // Records on the current callIndex; msg.obj is the string passed as the second
                // argument.
                engine.startRecording(callIndex, (String) msg.obj);
                L.i(TAG, "user drop callModule index == " + callIndex + "remoteUri==" + msg.obj);
                break;
            case 3111:
                engine.stopRecording(callIndex, (String) msg.obj);
                break;
            case 4125:
                engine.switchCamera(msg.arg1);
                break;
            case 5000:
                // arg1 and arg2 become the mute and global flags and obj becomes the media type,
                // with no reason given; requestAudioMute is the direct path that supplies a
                // reason.
                engine.requestMediaMute(callIndex, Booleans.i2b(msg.arg1), Booleans.i2b(msg.arg2),
                        (String) msg.obj, null);
                break;
            case 3100:
                engine.switchSpeakerOnMode(Booleans.i2b(msg.arg1));
                break;
            // Three message codes (4000, 4006, 4036) all rebuild the provision from the current
            // ConfigStore.
            case 4000:
                updateProvision();
                break;
            case 4161:
                setBandwidthLimit(Booleans.i2b(msg.arg1));
                break;
            case 4006:
                updateProvision();
                break;
            case 4036:
                updateProvision();
                break;
            case 4005:
                // The reset goes only to the engine, and no new provision is built here.
                engine.resetProvision();
                break;
            case 4160:
                engine.setNewFcConfig(msg.arg1);
                break;
            default:
                // Unknown codes are logged at debug level and otherwise ignored.
                L.d(TAG, "unHandle msg = " + msg.what);
                break;
        }
        L.i(TAG, "[handleMessage end]: " + msg.what);
    }

    /**
     * Only logs the content state and forwards nothing to the engine; states other than idle and
     * receiving fall to the last branch.
     */
    private void onContentState(Message msg) {
        ContentStateInfo stateInfo = (ContentStateInfo) msg.obj;
        if ("CONTENT_STATE_IDLE".equals(stateInfo.getState())) {
            L.i(TAG, "on content share stop");
        } else if ("CONTENT_STATE_RECEIVING".equals(stateInfo.getState())) {
            L.i(TAG, "on receiving content");
        } else {
            L.i(TAG, "ignore other content state, state is " + stateInfo.getState());
        }
    }

    /**
     * A new Provision is built on each call from the ConfigStore values read at that moment, so
     * changes made to the config take effect only when this runs again.
     */
    private void updateProvision() {
        L.i(TAG, "updateProvision");
        Provision provision = new Provision(callConfig.getDeviceUri(), callConfig.getDeviceDisplayName(),
                callConfig.getAdminId(), callConfig.getDeviceId());
        provision.setDeviceType(callConfig.getEngineType());
        provision.setEnableIce(callConfig.isIceEnabled());
        provision.setEnableOpus(callConfig.isOpusEnabled());
        provision.setEnableMulti720P(callConfig.isMulti720pEnabled());
        provision.setToggleCustomLayout(callConfig.isCustomLayoutEnabled());
        L.i(TAG, "updateProvision, userConfig:" + callConfig.getUserConfig());
        L.i(TAG, "updateProvision, getSecurityKey set:" + (callConfig.getSecurity() != null));
        L.i(TAG, "updateProvision, getMatrixApplicationServer:" + (callConfig.getServerConfig() == null ? "" : callConfig.getServerConfig().getMatrixApplicationServer()));

        // A missing server config gives an empty server string instead of a NullPointerException.
        provision.setMatrixApplicationServer(callConfig.getServerConfig() == null ? "" : callConfig.getServerConfig().getMatrixApplicationServer());
        UserConfig userConfig = callConfig.getUserConfig();
        String videoMaxResolutionTx = callConfig.getVideoMaxResolutionTx();
        L.i(TAG, "robin video config MaxResolutionTx is: " + videoMaxResolutionTx);

        // 320x180 send profile: the user media config is merged and then overridden
        if("320_180".equals(videoMaxResolutionTx)){
            provision.setMaxFrameRateTx(callConfig.getTxFrameRate());
            provision.setMaxResolutionTx("320_180");
            provision.setMaxFrameRateRx(callConfig.getRxFrameRate());
            provision.setMaxResolutionRx("1280_720");
            Map<String, Object> mediaConfigMap = new HashMap<String, Object>();
            String userMediaConfigStr = userConfig != null ? userConfig.getMediaConfig() : null;
            // A null or empty user string skips parsing. If parsing fails, the exception is logged
            // and the map holds only the fixed entries put below.
            if (!TextUtils.isEmpty(userMediaConfigStr)) {
                try {
                    Map<String, Object> userMediaConfigMap = JsonUtil.toObject(userMediaConfigStr, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    mediaConfigMap.putAll(userMediaConfigMap);
                } catch (Exception e) {
                    L.i(TAG, "json format fail: " + e.getMessage());
                }
            }
            // One list instance is reused for several encoder-group keys; Gson writes its contents
            // separately for each key.
            List<String> list = new ArrayList<>(Collections.singletonList("320_180"));
            mediaConfigMap.put("cvtxEncoderGroups",list);
            mediaConfigMap.put("pvrxFrameRate265", 15);
            mediaConfigMap.put("pvtxFrameRate265", "");
            mediaConfigMap.put("pvtxResolution", "320_180");
            mediaConfigMap.put("pvtxEncoderGroups265", list);
            mediaConfigMap.put("pvrxFrameRate", "15");
            mediaConfigMap.put("cvrxResolution", "");
            mediaConfigMap.put("enableArbitraryResolutionNew", "true");
            mediaConfigMap.put("pvrxResolution265", "1280_720");
            mediaConfigMap.put("enableLowBandwidthContentPrefer","false");
            mediaConfigMap.put("pvtxEncoderGroups265V2",list);
            mediaConfigMap.put("pvtxResolution265V2","320_180");
            mediaConfigMap.put("pvrxResolution265V2","1280_720");
            mediaConfigMap.put("pvtxFrameRate", 30);
            mediaConfigMap.put("pvtxResolution265", "");
            mediaConfigMap.put("enableArbitraryResolution", "false");
            mediaConfigMap.put("cvtxResolution", "");
            mediaConfigMap.put("pvrxFrameRate265V2", 30);
            mediaConfigMap.put("cvrxFrameRate", "");
            mediaConfigMap.put("pvtxFrameRate265V2", 30);
            mediaConfigMap.put("pvrxResolution", "1280_720");
            mediaConfigMap.put("pvtxEncoderGroups", list);
            mediaConfigMap.put("cvtxFrameRate", "");
            String mediaConfig = new Gson().toJson(mediaConfigMap);
            provision.setMediaConfig(mediaConfig);
        }else if("640_360".equals(videoMaxResolutionTx)){
            provision.setMaxFrameRateTx(callConfig.getTxFrameRate());
            provision.setMaxResolutionTx(callConfig.getTxResolution());
            provision.setMaxFrameRateRx(callConfig.getRxFrameRate());
            provision.setMaxResolutionRx(callConfig.getRxResolution());
            provision.setEncoderGroups(new ArrayList<String>(Arrays.asList("640_360", "320_180")));
            if (userConfig != null) {
                provision.setMediaConfig(userConfig.getMediaConfig());
            }
        } else  {
            // Any other value, including null, takes this default profile. It sets only the
            // receive frame rate, not the transmit resolution, transmit frame rate or receive
            // resolution, and it uses three encoder groups from 1280_720 down to 320_180.
            provision.setMaxFrameRateRx(callConfig.getRxFrameRate());
            provision.setEncoderGroups(new ArrayList<String>(Arrays.asList("1280_720", "640_360", "320_180")));
            Map<String, Object> mediaConfigMap = new HashMap<String, Object>();
            String userMediaConfigStr = userConfig != null ? userConfig.getMediaConfig() : null;
            if (!TextUtils.isEmpty(userMediaConfigStr)) {
                try {
                    Map<String, Object> userMediaConfigMap = JsonUtil.toObject(userMediaConfigStr, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    mediaConfigMap.putAll(userMediaConfigMap);
                } catch (Exception e) {
                    L.i(TAG, "json format fail: " + e.getMessage());
                }
            }
            List<String> list = new ArrayList<>(Arrays.asList("1280_720", "640_360", "320_180"));
            // These fixed entries differ from the 320_180 branch only in the transmit resolutions,
            // the encoder groups and pvrxResolution265.
            mediaConfigMap.put("cvtxEncoderGroups",new ArrayList<>(Collections.singletonList("1280_720")));
            mediaConfigMap.put("pvrxFrameRate265", 15);
            mediaConfigMap.put("pvtxFrameRate265", "");
            mediaConfigMap.put("pvtxResolution", "1280_720");
            mediaConfigMap.put("pvtxEncoderGroups265", list);
            mediaConfigMap.put("pvrxFrameRate", "15");
            mediaConfigMap.put("cvrxResolution", "");
            mediaConfigMap.put("enableArbitraryResolutionNew", "true");
            mediaConfigMap.put("pvrxResolution265", "320_180");
            mediaConfigMap.put("enableLowBandwidthContentPrefer","false");
            mediaConfigMap.put("pvtxEncoderGroups265V2",list);
            mediaConfigMap.put("pvtxResolution265V2","1280_720");
            mediaConfigMap.put("pvrxResolution265V2","1280_720");
            mediaConfigMap.put("pvtxFrameRate", 30);
            mediaConfigMap.put("pvtxResolution265", "");
            mediaConfigMap.put("enableArbitraryResolution", "false");
            mediaConfigMap.put("cvtxResolution", "");
            mediaConfigMap.put("pvrxFrameRate265V2", 30);
            mediaConfigMap.put("cvrxFrameRate", "");
            mediaConfigMap.put("pvtxFrameRate265V2", 30);
            mediaConfigMap.put("pvrxResolution", "1280_720");
            mediaConfigMap.put("pvtxEncoderGroups", new ArrayList<>(Arrays.asList("1280_720", "640_360", "320_180")));
            mediaConfigMap.put("cvtxFrameRate", "");
            String mediaConfig = new Gson().toJson(mediaConfigMap);
            provision.setMediaConfig(mediaConfig);
        }
        // Face detection and the remote SDK config are copied only when a user config exists;
        // otherwise this method leaves them unset.
        if (userConfig != null) {
            provision.setEnableFaceDetect(userConfig.getEnableFaceDetect());
            provision.setRemoteSDKConfig(userConfig.getRemoteSDKConfig());
        }
        provision.setSecurityKey(callConfig.getSecurity());
        provision.setUiNeedSpeakers(callConfig.isUiNeedSpeakers());
        provision.setEnableFaceRecognize(callConfig.isFaceRecognizeEnabled());
        // Each proxy field is copied only when it is non-null and non-empty, so a blank setting
        // leaves that Provision field untouched.
        String socksProxyIp = callConfig.getSocketProxyIp();
        if (!TextUtils.isEmpty(socksProxyIp)) {
            provision.setSocksProxyIp(socksProxyIp);
        }
        String socksProxyPort = callConfig.getSocketProxyPort();
        if (!TextUtils.isEmpty(socksProxyPort)) {
            provision.setSocksProxyPort(socksProxyPort);
        }
        String socksProxyUserName = callConfig.getSocketProxyUserName();
        if (!TextUtils.isEmpty(socksProxyUserName)) {
            provision.setSocksProxyUserName(socksProxyUserName);
        }
        String socksProxyPassword = callConfig.getSocketProxyPassword();
        if (!TextUtils.isEmpty(socksProxyPassword)) {
            provision.setSocksProxyPassword(socksProxyPassword);
        }
        // The provision is handed over in one call, after all the setters above have run.
        engine.setProvision(provision);
    }

    /**
     * Sends fixed uplink and downlink limits as a two-entry JSON map. For example, true gives
     * 512000 for both keys and false gives 10240000; the long literals make the values box as
     * Long.
     */
    private void setBandwidthLimit(boolean isNetworkWeak) {
        L.i(TAG, "save net=" + isNetworkWeak);
        Map<String, Object> configMap = new HashMap<>(2);
        if (isNetworkWeak) {
            configMap.put("KEY_DBA_UP_LINK_LIMIT", 512000L);
            configMap.put("KEY_DBA_DOWN_LINK_LIMIT", 512000L);
        } else {
            configMap.put("KEY_DBA_UP_LINK_LIMIT", 10240000L);
            configMap.put("KEY_DBA_DOWN_LINK_LIMIT", 10240000L);
        }
        engine.setNetConfig(JsonUtil.toJson(configMap));
    }

    /**
     * Only an accepted call becomes the current callIndex; a rejected one is dropped by its own
     * index with "STATE:200", and callIndex is left unchanged.
     */
    private void handleIncomingCallAnswer(CallInfo callInfo, boolean isAnswered, boolean replace, int index) {
        L.i(TAG, "handleIncomingCallAnswer: " + isAnswered + " replace: " + replace);
        if (isAnswered) {
            callIndex = index;
            engine.acceptCall(index, callInfo, replace);
        } else {
            engine.dropCall(index, "STATE:200");
        }
    }

    public boolean hasActiveCall() {
        // Returns false rather than throwing when there is no engine.
        return engine != null && engine.hasActiveCall();
    }

    public void requestAudioMute(boolean mute, boolean isGlobal, String reason) {
        // Acts on the stored callIndex with the media type fixed here, unlike the message path,
        // which takes the type from msg.obj and passes no reason.
        engine.requestMediaMute(callIndex, mute, isGlobal, "MeidaType_Audio", reason);
    }

    public void setAudioPeakMeter(boolean enabled) {
        engine.setAudioPeakMeter(enabled);
    }

    /**
     * Uses the index given by the caller rather than the stored callIndex, unlike the
     * message-driven recording path.
     */
    public void startRecord(int callIndex, String username) {
        L.i(TAG, "startRecord for " + callIndex + "startRecord" + username);
        engine.startRecording(callIndex, username);
    }

    public void stopRecord(int callIndex, String username) {
        L.i(TAG, "stopRecord for " + callIndex + "stopRecord" + username);
        engine.stopRecording(callIndex, username);
    }

    public void setCustomLayout(CustomLayout customLayout) {
        L.i(TAG, "set custom layout : " + customLayout);
        engine.setCustomLayout(customLayout);
    }

    /**
     * Mute(true)/unmute(false) the speaker.
     * @param isMute true if mute.
     */
    public void setSpeakerMute(boolean isMute) {
        engine.setSpeakerMute(isMute);
    }

    /**
     * Send a far end camera control command.
     */
    public void sendFarEndControl(int index, FECCCommand command, int angle) {
        L.i(TAG, "user CallModule farEndHardwareControl " + index
                + "command==" + command
                + "angle==" + angle);
        engine.farEndHardwareControl(index, command, angle);
    }

    /**
     * Reaches the same engine call as the DTMF message, but with a separate call id and message.
     */
    public void sendCallMessage(int index, String callId, String msg) {
        engine.sendDtmf(index, callId, msg);
    }

    public void muteCamera() {
        engine.muteCamera();
    }

    public void unmuteCamera() {
        L.i(TAG, "state:: " + Thread.currentThread().getState());
        if (engine != null) {
            engine.unmuteCamera();
        }
    }

    public void startAudioProcessing() {
        engine.startAudioProcessing();
    }

    public void stopAudioProcessing() {
        if (engine != null) {
            engine.stopAudioProcessing();
        }
    }

    public String getVideoStreamId() {
        return engine.getVideoStreamId();
    }

    public void setVirtualBackground(boolean enabled) {
        if (engine != null) {
            engine.setVirtualBackground(enabled);
        }
    }

    /**
     * Get the index of the current camera in use.
     */
    public int getCameraIndex() {
        if (engine != null) {
            return engine.getCameraId();
        }
        // Returned when there is no engine to ask.
        return -1;
    }

    /**
     * Set whether (true) or not (false) to mirror the camera video.
     * @param enabled false to disable mirroring.
     */
    public void setMirror(boolean enabled) {
        if (engine != null) {
            engine.setCameraMirror(enabled);
        }
    }

    public boolean isCameraReady() {
        if (engine != null) {
            return engine.isCameraReady();
        }
        return false;
    }

    public void setVirtualBgMode(int mode, String imagePath, int width, int height) {
        if (engine != null) {
            engine.setVirtualBgMode(mode, imagePath, width, height);
        }
    }

    public void setVideoEffect(String type, int level) {
        if (engine != null) {
            engine.setVideoEffect(type, level);
        }
    }

    public void setGpuInfo(GpuInfoResult gpuInfoResult) {
        if (engine != null) {
            engine.setGpuConfig(gpuInfoResult);
        }
    }

    public void queryGpusInfo() {
        if(engine != null){
            engine.queryGpusInfo();
        }
    }

    public void validateSocksProxy(String host, int port, String userName, String password) {
        if(engine != null){
            engine.validateSocksProxy(host, port, userName, password);
        }
    }

    public void setCallMode(int mode) {
        if(engine != null){
            // Applies to the stored callIndex and converts mode with Booleans.i2b, the same
            // conversion the 3091 message uses.
            engine.changeCallMode(callIndex, Booleans.i2b(mode));
        }
    }

    public void startWhiteboard(int callIndex) {
        if(engine != null){
            engine.startWhiteboard(callIndex);
        }
    }

    public void stopWhiteboard(int callIndex) {
        if(engine != null){
            engine.stopWhiteboard(callIndex);
        }
    }

    public void startAnnotation(int callIndex) {
        if(engine != null){
            engine.startAnnotation(callIndex);
        }
    }

    public void stopAnnotation(int callIndex) {
        if(engine != null){
            engine.stopAnnotation(callIndex);
        }
    }

    public void startDualStream(int mode, int frameRate, int maxBitrate, boolean shareAudio) {
        if(engine != null){
            engine.startDualStream( mode,  frameRate,  maxBitrate, shareAudio);
        }
    }

    public void stopDualStream(int mode, int frameRate, int maxBitrate) {
        if(engine != null){
            engine.stopDualStream( mode,  frameRate,  maxBitrate);
        }
    }

    public void setCameraMode(int cameraMode) {
        if(engine != null){
            engine.setCameraMode(cameraMode);
        }
    }

    /**
     * Reads the signaling version from the engine and stores it in ConfigStore; with no engine,
     * nothing changes.
     */
    public void updateSigVersion() {
        if(engine != null){
            String sigVersion = engine.getSigVersion();
            L.i(TAG, "sig version: " + sigVersion);
            callConfig.setSigVersion(sigVersion);
        }
    }

    public void startContentAudio(MediaProjection mediaProjection) {
        engine.startContentAudio(mediaProjection);
    }

    public void stopContentAudio() {
        engine.stopContentAudio();
    }

    public void subscribeRoster(List<String> participants) {
        engine.subscribeRoster(participants);
    }

    public void requestRoster(int startIndex, int endIndex) {
        engine.requestRoster(startIndex, endIndex);
    }

    public void setMicDataByAeEnabled(boolean enabled) {
        if(engine != null){
            engine.setMicDataByAeEnabled(enabled);
        }
    }

    public void setAudioListener(AudioDataListener audioDataListener) {
        if(engine != null){
            engine.setAudioDataListener(audioDataListener);
        }
    }

    public void setUiNeedSpeakers(boolean uiNeedSpeakers) {
        if(engine != null){
            engine.setUiNeedSpeakers(uiNeedSpeakers);
        }
    }

    public void setElectronicBadge(boolean enable) {
        if(engine != null){
            engine.setElectronicBadge(enable);
        }
    }

    public void setFaceRecognize(boolean enabled) {
        if (engine != null) {
            engine.setFaceRecognize(enabled);
        }
    }

    public void faceDetect(int index, boolean enabled) {
        if (engine != null) {
            engine.faceDetect(index, enabled);
        }
    }

    public void setRequestCapability(Integer[] capabilities) {
        if (engine != null) {
            engine.setRequestCapability(capabilities);
        }
    }

    /**
     * Changes only when a call is started through the message path or an incoming call is
     * accepted.
     */
    public int getCallIndex() {
        return callIndex;
    }


    /**
     * Receives SDK-wide events from SDKObserver. The switch has no default, so any other code is
     * ignored without a log.
     */
    @Override
    public void onEvent(Message message) {
        switch (message.what) {
            case 2000:
                L.i(TAG, "PUSH_STATE_CHANGED: " + message.arg1 + ", obj: " + message.obj);
                // arg1 carries the network flag and obj an InetAddress, which may be null.
                engine.onNetworkChanged(Booleans.i2b(message.arg1), message.obj != null ? (InetAddress) message.obj : null);
                break;
            case 2005:
                L.i(TAG, "WS_SIGNALING");
                // Signaling payloads may be text or raw bytes, and any other object type is
                // dropped.
                if (message.obj instanceof String) {
                    engine.notifyCallMessage(message.obj.toString());
                } else if (message.obj instanceof byte[]) {
                    engine.notifyCallMessage((byte[]) message.obj);
                }
                break;
            case 1000:
                // Network state posted by NetworkReceiver under this same code.
                engine.setNetworkState((android.util.NetworkState) message.obj);
                break;
        }
    }

    public CallSession getCallSession() {
        if (engine == null) return null;
        // Looks up the session for the stored callIndex, so it follows whichever call was last
        // started or accepted.
        return engine.getSession(callIndex);
    }

    /**
     * Detaches in order: the observer listener goes first so no new SDK events reach the engine,
     * then pending messages are cleared, then the JNI listener is released before the engine it
     * wraps. A second call throws a NullPointerException because jniListener is null by then.
     */
    public void release() {
        SDKObserver.getInstance().removeListener(this);
        // Passing null removes every pending callback and message on the router's handler, so
        // queued requests are not dispatched after teardown.
        getHandler().removeCallbacksAndMessages(null);
        jniListener.release();
        jniListener = null;
        engine.release();
    }
}
