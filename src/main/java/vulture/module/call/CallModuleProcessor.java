/*
 * Connects the app to a native call SDK and tracks each call's local state. Public methods forward
 * app requests to the ICallSdk instance: starting, ending and accepting calls, muting, mode
 * changes, recording, layout and JSON config. The overridden ICallSdkObserver callbacks update
 * CallSession records and pass SDK events on as android Message objects through SDKObserver's
 * router. Sessions live in a SparseArray keyed by call index, and removing the last one tears down
 * the shared audio and camera controllers. Network state reaches the SDK only after
 * setNetworkState has stored it, and it is sent as DISCONNECTED until onNetworkChanged reports a
 * connection.
 */
package vulture.module.call;

import android.content.Context;
import android.log.L;
import android.media.projection.MediaProjection;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.valvirex.module.call.camera.CameraOrientationHelper;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.CdrEvent;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.LayoutChange;
import com.valvirex.module.call.data.MuteFlag;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.model.CallReplaceEvent;
import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.module.config.ConfigStore;
import com.valvirex.sdk.event.SDKObserver;
import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.util.Booleans;
import com.valvirex.util.JsonUtil;
import com.valvirex.util.Optionals;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vulture.module.audio.AudioModule;
import vulture.module.call.nativemedia.NativeDataSourceManager;
import vulture.module.call.sdk.CallSdkImpl;
import vulture.module.call.sdk.CallSdkJni;
import vulture.module.call.sdk.CallSdkJniListener;
import vulture.module.call.sdk.ICallSdk;
import vulture.module.call.sdk.ICallSdkObserver;

/**
 * Holds the per-call sessions and the camera and audio controllers. Its public methods are driven
 * by the app, and the overridden observer methods are driven by the SDK.
 */
public class CallModuleProcessor implements ICallSdkObserver {

    /**
     * Maps each call index to its session. The key can differ from the session's own index after
     * onCallReplace moves a session under a new index. Entries leave through removeSession,
     * onCallReplace and release.
     */
    private final SparseArray<CallSession> sessions = new SparseArray<>();
    private Context context;
    private ICallSdk callSdk;
    /**
     * Holds the stream id from the latest onVideoStreamRequested and stays null until then.
     * setVideoEffect reuses it to ask the camera for the stream again.
     */
    private String videoStreamId;
    private ConfigStore sdkConfig;
    /**
     * Holds the last connectivity flag from onNetworkChanged. It starts false, so
     * notifyNetworkState sends DISCONNECTED until a connected report arrives.
     */
    private boolean networkConnected;

    private CameraOrientationHelper cameraController;
    private AudioModule audioController;
    /**
     * Set only by setNetworkState. While it is null, onNetworkChanged returns early and does not
     * even record the connected flag.
     */
    private android.util.NetworkState networkState;
    /**
     * While true, changeCallMode and requestMediaMute keep the camera stopped, even when switching
     * to video or unmuting.
     */
    private boolean virtualBgEnabled;
    /**
     * Becomes true when the first real effect triggers a 1280x720 stream request in
     * setVideoEffect. Nothing in this class sets it back to false.
     */
    private boolean effectStarted;
    /**
     * Holds the previous layout list. onLayoutChanged compares it with the new list to detect
     * leaving the all-observing state.
     */
    private ArrayList<SDKLayoutInfo> layoutInfos = null;

    /**
     * Creates the SDK wrapper and both controllers, loads the face-detect model and the
     * video-effect lookup table from the app assets, and registers a null virtual-background
     * callback with false.
     */
    public CallModuleProcessor(Context appContext, ConfigStore sdkConfig, CallModuleConfig callModuleConfig) {
        this.callSdk = new CallSdkImpl();
        this.context = appContext;
        this.sdkConfig = sdkConfig;
        audioController = new AudioModule(appContext, sdkConfig);
        cameraController = new CameraOrientationHelper(appContext, sdkConfig);
        CallSdkJni.initFaceDetectModel(this.context.getAssets());
        NativeDataSourceManager.setVirtualBgCallback(null, false);
        NativeDataSourceManager.setVideoEffectLut(context.getAssets());
    }

    /**
     * Applies the fixed layout mode string "kLayoutModeNemoApp".
     */
    public void setDefaultLayout() {
        checkThread();
        callSdk.setLayoutConfig("kLayoutModeNemoApp");
    }

    public void enableAudioFeature() {
        callSdk.setAudioFeature(1, 478, 100);
    }

    /**
     * If a call is connected, every call is dropped first with reason "STATE:200" and endRecord
     * true. The generated index is returned and serves as the key for all later per-call methods.
     */
    public int startCall(String uri, String displayNumber, String protocol, boolean muteAudio, boolean muteVideo, boolean hasTicket, String eventId) {
        checkThread();
        if (hasConnectedCall()) {
            dropAllCalls("STATE:200", true);
        }
        int callIndex = callSdk.generateCallIndex();
        // The outgoing session is stored before callSdk.startCall runs, so callbacks fired during
        // that call already find it: direction 0 (outgoing), call mode 0 (video).
        CallSession callSession = createCallSession(callIndex, 0, 0, uri, muteAudio, muteVideo);
        callSession.setScheduledEventId(eventId);
        // Flag 0 carries muteAudio and flag 2 carries muteVideo. The session holds the same two
        // values, so later changeCallMode calls resend a matching mute state.
        List<MuteFlag> muteFlags = new ArrayList<>();
        muteFlags.add(new MuteFlag(0, muteAudio));
        muteFlags.add(new MuteFlag(2, muteVideo));
        callSdk.startCall(callIndex, uri, null, 0, displayNumber, protocol, "app_contact", muteFlags, hasTicket, eventId);
        return callIndex;
    }

    /**
     * 挂断电话的指令
     */
    public void dropCall(int callIndex, String reason) {
        L.i("CallModuleProcessor", "user drop call index == " + callIndex);
        // A session with an empty remote URI is only removed locally, without endCall. Any other
        // case, including an index with no session, asks the SDK to end the call.
        CallSession callSession = sessions.get(callIndex);
        if (callSession != null && TextUtils.isEmpty(callSession.getRemote())) {
            removeSession(callIndex);
        } else {
            callSdk.endCall(callIndex, reason);
            // The session is marked disconnected right away but stays in the map. It is removed
            // when onCallStateChanged reports DISCONNECTED and onCallDisconnected runs.
            if (callSession != null)
                callSession.setState("CALL_STATE_DISCONNECTED");
        }
    }

    /**
     * Switches the call between audio mode (true) and video mode (false).
     */
    public void changeCallMode(int callIndex, boolean audioMode) {
        CallSession callSession = sessions.get(callIndex);
        if (callSession == null) {
            L.i("CallModuleProcessor", "changeCallModule callSession is null");
            return;
        }
        // The old mode is compared only with 1 and 0. From mode 3, for example, a request for
        // audio sends 1 and a request for video sends 0. A request for the mode already in use
        // returns without calling the SDK.
        int oldCallMode = callSession.callMode();
        // 1: audio mode, 0: video mode
        int realNewMode = 1;
        if (audioMode) {
            if (1 == oldCallMode) {
                L.e("CallModuleProcessor", "ignore this request because is already in audioMode and callMode is " + oldCallMode);
                return;
            }
            // The camera stops before the SDK is told about audio mode.
            cameraController.stop();
        } else {
            if (oldCallMode == 0) {
                L.e("CallModuleProcessor", "ignore this request because is already in videoMode and callMode is " + oldCallMode);
                return;
            }
            realNewMode = 0;
            // With a virtual background on, the camera stays stopped even when returning to video.
            if (virtualBgEnabled) {
                cameraController.stop();
            } else {
                cameraController.start();
            }
        }
        // The session's mic and video mute flags go along, so the SDK keeps them across the
        // switch. The session's mode is updated only after the SDK call.
        callSdk.changeCallMode(callIndex, realNewMode, callSession.isMicMute(), callSession.isVideoMute());
        callSession.setCallMode(realNewMode);
    }

    /**
     * With no sessions, a stand-alone DISCONNECTED session with index 0 and an empty remote is
     * sent under code 3004, so the router still gets a disconnect notice. Otherwise each session
     * is handled as in dropCall, with endRecord passed on and no local state change.
     */
    public void dropAllCalls(String reason, boolean endRecord) {

        int sessionSize = sessions.size();
        L.i("CallModuleProcessor", "dropCurrentCall sessions size == " + sessionSize);
        if (sessionSize == 0) {
            CallSession callSession = new CallSession(0, "", 0, 0, "CALL_STATE_DISCONNECTED");
            Message msg = Message.obtain();
            msg.what = 3004;
            msg.obj = callSession;
            SDKObserver.getInstance().sendToRouter(msg);
        } else {
            for (int i = sessionSize - 1; i >= 0; i--) {
                CallSession callSession = sessions.get(sessions.keyAt(i));
                L.i("CallModuleProcessor", "dropCurrentCall callSession: " + callSession);
                if (callSession != null && TextUtils.isEmpty(callSession.getRemote())) {
                    // Walking from the end, a removal leaves the entries still to visit in place.
                    removeSession(sessions.keyAt(i));
                } else {
                    // The key is passed, not the session's field. The session stays in the map
                    // until the SDK reports the disconnect.
                    callSdk.endCall(sessions.keyAt(i), reason, endRecord);
                }
            }
        }
    }

    public void acceptCall(int callIndex, final CallInfo call, boolean agreed) {
        // Passes the remote URI and call mode from the CallInfo itself. No session is looked up or
        // changed here.
        callSdk.acceptCall(callIndex, call.getRemoteURI(), call.getCallMode(), agreed);
    }

    public void createSession(int index, CallInfo call) {
        checkThread();
        CallSession callSession = sessions.get(index);
        // A duplicate index throws. In onIncommingCall this exception leaves the method before any
        // message is sent.
        if (callSession != null) {
            throw new IllegalStateException("call index is duplicated: " + index);
        }
        int callMode = call.getCallMode();
        String remoteURI = call.getRemoteURI();
        String callState = call.getCallState();
        // Incoming sessions have direction 1 (outgoing ones 0) and the call's own mode.
        sessions.put(index, new CallSession(index, remoteURI, 1, callMode, callState));
    }

    public NewStatisticsInfo getStatisticsInfo() {
        return callSdk.getStatisticsInfo();
    }

    public Map<String, Object> getStatistics() {
        return callSdk.getStatistics();
    }

    public void farEndHardwareControl(int callIndex, FECCCommand command, int angle) {
        L.i("CallModuleProcessor", " farEndHardwareControl user drop callModuleProcessor index == " + callIndex + "command==" + command + "angle==" + angle);
        callSdk.farEndHardwareControl(callIndex, command, angle);
    }

    public void sendDtmf(int callIndex, String dtmfSeq, String others) {
        callSdk.sendDtmf(callIndex, dtmfSeq, others);
    }

    public void setUiNeedSpeakers(boolean uiNeedSpeakers) {
        // Each such setter sends a one-entry map serialized to JSON, for example the key
        // "uiNeedSpeakers" with the flag. Several setters can therefore be called on their own
        // without rebuilding the whole config.
        Map<String, Object> config = new HashMap<>(1);
        config.put("uiNeedSpeakers", uiNeedSpeakers);
        callSdk.setConfig(JsonUtil.toJson(config));
    }

    public void setFaceRecognize(boolean enable) {
        Map<String, Object> config = new HashMap<>(1);
        config.put("enableFaceRecognize", enable);
        callSdk.setConfig(JsonUtil.toJson(config));
    }

    public void setElectronicBadge(boolean enable) {
        Map<String, Object> config = new HashMap<>(1);
        config.put("electronicBadge", enable);
        callSdk.setConfig(JsonUtil.toJson(config));
    }

    public void faceDetect(int callIndex, boolean enable) {
        callSdk.faceDetect(callIndex, enable);
    }

    public boolean isMicMute() {
        // This mute state lives in the audio controller. It is separate from the per-session mic
        // flag that requestMediaMute and changeCallMode use.
        return audioController.isMicMute();
    }

    public void setMicMute(boolean mute) {
        audioController.setMicMute(mute);
    }

    public void resetProvision() {
        // Sends a Provision built from null strings and -1 numbers through setProvision, so it
        // takes the same JSON config path.
        setProvision(new Provision(null, null, -1L, -1L));
    }

    public void setNetworkState(android.util.NetworkState networkState) {
        checkThread();
        // The new state is stored and pushed at once. The SDK still receives DISCONNECTED until
        // onNetworkChanged has reported a connection.
        this.networkState = networkState;
        notifyNetworkState();
    }

    public void setForceTargetParticipant(int participantID) {
        L.i("CallModuleProcessor", "setLayoutForceTarget called, participantID=" + participantID);
        callSdk.setLayoutForceTarget(participantID);
    }

    public void onNetworkChanged(boolean connected, InetAddress newLocalAddress) {
        checkThread();
        if (networkState == null) {
            return;
        }
        // The flag is recorded only after the null check, so connectivity reports that arrive
        // before setNetworkState are lost.
        this.networkConnected = connected;
        L.i("CallModuleProcessor", "onPushStateChanged mNetworkState: " + networkState);
        // The local address is replaced only when connected, when the new address has a non-empty
        // host string, and when it differs, ignoring case, from the stored one or none is stored.
        // Example: stored A and new B gives a new state with the same type and address B.
        if (this.networkConnected && newLocalAddress != null && !TextUtils.isEmpty(newLocalAddress.getHostAddress())
                && (networkState.localAddress == null || !newLocalAddress.getHostAddress().equalsIgnoreCase(networkState.localAddress.getHostAddress()))) {
            L.i("CallModuleProcessor", "onPushStateChanged: reset localAddress according to websocket callback. original is " + (networkState.localAddress == null ? "" : networkState.localAddress.getHostAddress()) + ", current is " + newLocalAddress.getHostAddress());
            // Keeps the network type of the old state and swaps in only the new local address.
            this.networkState = new android.util.NetworkState(this.networkState.type, newLocalAddress);
        }
        // Runs on every report, even when the address is unchanged or the link is down.
        notifyNetworkState();
    }

    public void notifyNetworkState() {
        // While disconnected, the SDK is given the shared DISCONNECTED state rather than the last
        // real one.
        android.util.NetworkState networkState = android.util.NetworkState.DISCONNECTED;
        // The shared DISCONNECTED value stays in place unless the last report said connected.
        if (this.networkConnected) { // notify the real networkState
            networkState = this.networkState;
        }
        callSdk.notifyNetworkChanged(networkState);
    }

    public void setContentSupport(boolean enabled) {
        callSdk.setContentSupport(enabled);
    }

    public void setNewFcConfig(int flag) {
        callSdk.setAudioConfig("enableNewFc", flag);
    }

    public boolean hasOutgoingCall() {
        // Counts any outgoing session, whatever its state, including one already marked
        // disconnected but not yet removed.
        int size = sessions.size();
        for (int i = 0; i < size; ++i) {
            CallSession callSession = sessions.valueAt(i);
            if (callSession != null && callSession.isOutgoing()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasConnectedCall() {
        // Matches only the exact CONNECTED string. A session that onCallStateChanged moved to
        // WAITING does not count.
        int size = sessions.size();
        for (int i = 0; i < size; ++i) {
            CallSession callSession = sessions.valueAt(i);
            if ("CALL_STATE_CONNECTED".equals(callSession.state()))
                return true;
        }
        return false;
    }

    public boolean hasActiveCall() {
        // INIT, the state createCallSession gives outgoing calls, is not listed. DISCONNECTED and
        // WAITING are not listed either. So a freshly started outgoing call is not active until
        // the SDK reports one of these four states.
        int size = sessions.size();
        for (int i = 0; i < size; ++i) {
            CallSession callSession = sessions.valueAt(i);
            if ("CALL_STATE_CONNECTED".equals(callSession.state())
                    || "CALL_STATE_PROCESSING".equals(callSession.state())
                    || "CALL_STATE_OFFERING".equals(callSession.state())
                    || "CALL_STATE_IDLE".equals(callSession.state()))
                return true;
        }
        return false;
    }

    // consider all layouts in observering state
    public static boolean allLayoutsObserving(ArrayList<SDKLayoutInfo> layoutInfos) {
        // Iterates over a copy of the list. An empty list yields true, so onLayoutChanged checks
        // for emptiness before it relies on the result.
        List<SDKLayoutInfo> temp = new ArrayList<>(layoutInfos);
        for (SDKLayoutInfo layoutInfo : temp) {
            if (!"kLayoutStateObserving".equals(layoutInfo.getLayoutVideoState())) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void onCallException(int callIndex, String[] transactions, String reason) {
        // Unknown indexes are ignored. NO_MEDIA_EXCEPTION, in any letter case, is dropped without
        // a message. Any other reason goes to the router under 3024.
        checkThread();
        CallSession callSession = sessions.get(callIndex);
        if (callSession == null) {
            L.i("CallModuleProcessor", "session is null");
            return;
        }

        if ("NO_MEDIA_EXCEPTION".equalsIgnoreCase(reason)) {
            L.i("CallModuleProcessor", "CMP, handleCallException, NO_MEDIA_EXCEPTION");
            return;
        }

        Message msg = Message.obtain();
        msg.what = 3024;
        msg.obj = reason;
        SDKObserver.getInstance().sendToRouter(msg);
        if (callSession.isOutgoing()) {
            // Only outgoing sessions are removed here; incoming ones stay until a state change
            // arrives. The state is set after removal, so the change is seen only by whoever still
            // holds this session object, for example from getSession.
            removeSession(callIndex);
            callSession.setState("CALL_STATE_DISCONNECTED");
        }
    }

    @Override
    public void onCallStateChanged(int callIndex, String callStatus, String reason, String meetingId, String confNumber, String vcNumber, String vcJson) {
        // Updates only sessions already in the map, copying meeting id, state, reason and VC
        // number before any branching.
        checkThread();
        CallSession callSession = sessions.get(callIndex);
        L.i("CallModuleProcessor", "onCallStateChanged session: " + callSession);
        L.i("CallModuleProcessor", "onCallStateChanged callIndex: " + callIndex + ", state: " + callStatus);
        if (callSession != null) {
            callSession.setMeetingId(meetingId);
            callSession.setState(callStatus);
            callSession.setReason(reason);
            callSession.setVcNumber(vcNumber);

            L.i("CallModuleProcessor", "onCallStateChanged call session: " + callSession.toString());
            if ("CALL_STATE_DISCONNECTED".equals(callStatus)) {
                Message msg = Message.obtain();
                msg.what = 3004;
                // The session's own state is already DISCONNECTED, so arg1 reflects only the other
                // calls. For example, it is 1 when a second call is still PROCESSING.
                msg.arg1 = Booleans.b2i(hasActiveCall());
                msg.obj = callSession;
                SDKObserver.getInstance().sendToRouter(msg);
                // Removal happens after the message is sent. If this was the last session, audio
                // and camera are torn down inside removeSession.
                onCallDisconnected(callIndex, reason, callSession);

                // The audio controller hears about the disconnect only once no active call
                // remains.
                if (!hasActiveCall()) {
                    L.i("CallModuleProcessor", "isCalling handlerCallStateChanged: " + callStatus);
                    audioController.onCallStateChanged(callStatus);
                }

                L.i("CallModuleProcessor", "onCallStateChanged: session size " + sessions.size());
            } else {
                if ("CALL_STATE_CONNECTED".equals(callStatus)) {
                    // Each of the two JSON blocks below has its own catch. A missing key or a
                    // malformed value skips only that block. A top-level parse failure skips both
                    // and still leaves the 3004 message below.
                    if (!TextUtils.isEmpty(vcJson)) {
                        JSONObject objects = null;
                        try {
                            objects = new JSONObject(vcJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (null != objects) {
                            try {
                                // The value is read as a string and parsed again. For example, an
                                // inner object whose inoutReminder is true subscribes to in/out
                                // reminders.
                                String confAuxProperties = objects.getString("confAuxProperties");
                                if (!TextUtils.isEmpty(confAuxProperties)) {
                                    JSONObject confAuxPropertiesObj = new JSONObject(confAuxProperties);
                                    boolean inOutReminder = confAuxPropertiesObj.getBoolean("inoutReminder");
                                    setInOutReminder(inOutReminder);
                                }
                            } catch (JSONException ignored) {
                            }
                            try {
                                String waitingRoomProps = objects.getString("waitingRoomProps");
                                if (!TextUtils.isEmpty(waitingRoomProps)) {
                                    JSONObject confAuxPropertiesObj = new JSONObject(waitingRoomProps);
                                    int waitingState = confAuxPropertiesObj.getInt("waitingState");
                                    String reasonVal = confAuxPropertiesObj.getString("reason");
                                    // With waitingState 1, the session becomes WAITING and mode 7
                                    // is sent to the SDK, but the session's stored callMode is
                                    // left as it was. Reason "SIG:721" gives
                                    // MEETING_ROOM_UN_START, and any other reason gives
                                    // MEETING_ROOM_WAITING. Any other waitingState resends the
                                    // stored mode.
                                    if (1 == waitingState) {
                                        callSession.setState("CALL_STATE_WAITING");
                                        if ("SIG:721".equals(reasonVal)) {
                                            callSession.setReason("MEETING_ROOM_UN_START");
                                        } else {
                                            callSession.setReason("MEETING_ROOM_WAITING");
                                        }
                                        callSdk.changeCallMode(callIndex, 7, callSession.isMicMute(), callSession.isVideoMute());
                                    } else {
                                        callSdk.changeCallMode(callIndex, callSession.callMode(), callSession.isMicMute(), callSession.isVideoMute());
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }

                // The audio controller receives the raw callStatus, not a WAITING state set above.
                // The router message that follows carries the session with its updated state.
                audioController.onCallStateChanged(callStatus);
                L.i("CallModuleProcessor", "not disconnected state: " + callSession.toString());
                Message msg = Message.obtain();
                msg.what = 3004;
                msg.obj = callSession;
                SDKObserver.getInstance().sendToRouter(msg);
            }
        }
    }

    private void setInOutReminder(boolean isListen) {
        callSdk.subscribeInOutReminder(isListen);
    }

    /**
     * Removes the session. If no outgoing or connected call is left and the ended session had its
     * mic muted, the audio-level mute is cleared so it does not carry into the next call.
     */
    private void onCallDisconnected(int callIndex, String reason, CallSession callSession) {
        L.i("CallModuleProcessor", "onCallDisconnect called, callIndex=" + callIndex);
        removeSession(callIndex);
        if (!hasOutgoingCall() && !hasConnectedCall() && callSession != null && callSession.isMicMute()) {
            audioController.setMicMute(false);
        }
    }

    private CallSession createCallSession(int callIndex, int direction, int callMode, String remoteURI, boolean muteMic, boolean muteCamera) {

        // New sessions start in INIT with the given mute flags and are stored at once under the
        // index.
        CallSession callSession = new CallSession(callIndex, remoteURI, direction, callMode, "CALL_STATE_INIT");
        callSession.setMicMute(muteMic);
        callSession.setVideoMute(muteCamera);

        sessions.put(callIndex, callSession);

        L.i("CallModuleProcessor", "onSessionCreated callMode " + callMode + ", session size: " + sessions.size());

        return callSession;
    }

    /**
     * Tearing down when the map is empty also runs when the index was not present. Audio closes
     * first, then the camera is destroyed and closed.
     */
    private void removeSession(int callIndex) {
        L.i("CallModuleProcessor", "onSessionRemove called, callIndex=" + callIndex);
        sessions.remove(callIndex);
        if (sessions.size() == 0) {
            audioController.close();
            cameraController.destroy();
            cameraController.close();
        }
    }

    @Override
    public void onCallReplace(CallReplaceEvent callReplaceEvent) {
        // The old session object is moved under the new index and marked connected, but its own
        // callIndex, direction and mute flags stay. Without an old session, an incoming video
        // session is created as connected. In both cases 3076 carries the new index and audio is
        // told CONNECTED.
        CallSession oldSession = sessions.get(callReplaceEvent.oldCallIndex);
        if (oldSession != null) {
            L.i("CallModuleProcessor", "oldSession: " + oldSession);
            sessions.remove(callReplaceEvent.oldCallIndex);
            oldSession.setState("CALL_STATE_CONNECTED");
            L.i("CallModuleProcessor", "newSession: " + oldSession);
            sessions.put(callReplaceEvent.callIndex, oldSession);
        } else {
            CallSession newSession = new CallSession(callReplaceEvent.callIndex, callReplaceEvent.remoteUri, 1, 0, "CALL_STATE_CONNECTED");
            L.i("CallModuleProcessor", "newSessions: " + newSession);
            sessions.put(callReplaceEvent.callIndex, newSession);
        }
        Message msg = Message.obtain();
        msg.what = 3076;
        msg.arg1 = callReplaceEvent.callIndex;
        SDKObserver.getInstance().sendToRouter(msg);
        audioController.onCallStateChanged("CALL_STATE_CONNECTED");
    }

    @Override
    public synchronized void onIncommingCall(int callIndex, final CallInfo call, boolean doNotDisturb) {
        L.i("CallModuleProcessor", "onIncommingCall: " + callIndex);
        String append = call.getAppend();
        Map<String, String> appendMap = null;
        try {
            appendMap = JsonUtil.toObject(append, new TypeToken<Map<String, String>>() {
            }.getType());
            call.setCallerNumber(appendMap.get("caller_number"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String commonStr = call.getCommonStr();
        Map<String, String> displayNum = null;
        try {
            displayNum = JsonUtil.toObject(commonStr, new TypeToken<Map<String, String>>() {
            }.getType());
            call.setDisplayNum(displayNum.get("displayNum"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must be checked before createSession, because the new session's own state, for example
        // OFFERING, would otherwise always count as active.
        boolean shouldDisconnectNow = hasActiveCall();

        createSession(callIndex, call);
        // another call is being set up but none is connected yet: reject as busy
        if (shouldDisconnectNow && !hasConnectedCall()) {
            // The busy reject goes through dropCall. A call with an empty remote URI is just
            // removed locally, and no incoming-call message is sent in either case.
            dropCall(callIndex, "busy");
            return;
        }

        Message msg = Message.obtain();

        // Code 3201 marks a call arriving during a connected call, and 3104 a call arriving with
        // no connected call. Both carry doNotDisturb in arg1, the index in arg2 and the CallInfo
        // in obj.
        if (hasConnectedCall()) {
            L.i("CallModuleProcessor", "in call coming call");
            msg.what = 3201;
        } else {
            L.i("CallModuleProcessor", "normal coming call");
            msg.what = 3104;
        }

        msg.arg1 = Booleans.b2i(doNotDisturb);
        msg.arg2 = callIndex;
        msg.obj = call;
        SDKObserver.getInstance().sendToRouter(msg);

    }

    @Override
    public void onConfCall(int callIndex, final CallInfo call) {

    }

    @Override
    public void onConfMgmtStateChanged(CallSdkJniListener.ConferenceMuteStateInput state) {
        // Like most callbacks below, this one does no session lookup. It puts the SDK's payload
        // into obj or arg1 unchanged and sends it under a fixed code.
        Message msg = Message.obtain();
        msg.what = 3103;
        msg.obj = state;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onConfereeStateChanged(String confIdx, boolean state, String confNumber) {

    }

    @Override
    public void onVideoStreamRequested(String streamId, int width, int height, float fps) {
        // Requests whose larger side is under 1280 are raised to 1280x720 at 30 fps. For example,
        // 640x360 becomes 1280x720, while 1920x1080 passes through with its own fps. The
        // configured maximum is only logged.
        videoStreamId = streamId;
        L.i("CallModuleProcessor", "onVideoStreamRequested videoMaxResolutionTx: " + sdkConfig.getVideoMaxResolutionTx());
        if (Math.max(width, height) < 1280) {
            cameraController.requestVideoStream(streamId, 1280, 720, 30.0F);
        } else {
            cameraController.requestVideoStream(streamId, width, height, fps);
        }
    }

    @Override
    public void onVideoStreamReleased(String streamId) {

    }

    @Override
    public void onRecordStatusNotification(Map<String, String> message) {
        Message msg = Message.obtain();
        msg.what = 3005;
        msg.obj = message;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    public void startRecording(int callIndex, String remoteUri) {
        L.i("CallModuleProcessor", "user drop callModuleProcessor index == " + callIndex + "remoteUri==" + remoteUri);
        checkThread();
        callSdk.startRecording(callIndex, remoteUri, false);
    }

    public void stopRecording(int callIndex, String remoteUrl) {
        checkThread();
        callSdk.stopRecording(callIndex, remoteUrl);
    }

    @Override
    public void onRecordingStateChanged(Map<String, String> message) {
        Message msg = Message.obtain();
        msg.what = 3108;
        msg.obj = message;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onAudioStreamRequested(Map<String, String> streamInfo) {
        audioController.handleAudioStreamRequested(streamInfo);
    }

    @Override
    public void onAudioStreamReleased(Map<String, String> map) {
        audioController.handleAudioStreamReleased(map);
    }

    @Override
    public void onAudioStreamReceived(Map<String, String> map) {
        audioController.handleAudioStreamReceived(map);
    }

    @Override
    public void onAudioStreamRemoved(Map<String, String> map) {
        audioController.handleAudioStreamRemoved(map);
    }

    @Override
    public void onLayoutChanged(boolean layoutChanged, boolean isDualLayout, boolean isCapturing, int speakerId, ArrayList<SDKLayoutInfo> layoutInfo) {
        // Acts only on a non-empty update. prevObserving is true only if the stored list was
        // non-empty and every entry was observing.
        if (!Optionals.isEmtpy(layoutInfo)) {
            boolean prevObserving = !Optionals.isEmtpy(layoutInfos) && allLayoutsObserving(layoutInfos);
            boolean observing = allLayoutsObserving(layoutInfo);
            // switch out of observering state: restore video mode
            if (prevObserving && !observing) {
                for (int i = 0; i < sessions.size(); i++) {
                    CallSession callSession = sessions.valueAt(i);
                    if (callSession != null && "CALL_STATE_CONNECTED".equals(callSession.state())
                            && 3 == callSession.callMode()) {
                        // Only the first connected session in mode 3 is switched to mode 0 locally
                        // and reported under 3083, because of the break. The SDK is not called
                        // here.
                        callSession.setCallMode(0);
                        Message msg = Message.obtain();
                        msg.what = 3083;
                        // The key, not the session's own callIndex field, which onCallReplace
                        // leaves at the replaced call's index.
                        msg.arg1 = sessions.keyAt(i);
                        SDKObserver.getInstance().sendToRouter(msg);
                        break;
                    }
                }
            }
        }
        // Stored after the comparison, because the check above needs the previous list. An empty
        // update is stored too, which makes the next prevObserving false.
        this.layoutInfos = layoutInfo;
        L.i("CallModuleProcessor", "layout info is " + layoutInfo.toString());
        Message msg = Message.obtain();
        msg.what = 3025;
        msg.obj = new LayoutChange(layoutChanged, isDualLayout, isCapturing, speakerId, layoutInfo);
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onRosterChanged(CallSdkJniListener.PostRosterInfo rosterInfo) {
        Message msg = Message.obtain();
        msg.what = 3026;
        msg.obj = rosterInfo;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onVideoStatusChange(int videoState) {
        L.e("CallModuleProcessor", "onVideoStatusChange videoStatus=" + videoState);
        Message msg = Message.obtain();
        msg.what = 3107;
        msg.arg1 = videoState;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onEventReport(String vcInfoJson) {
        Message msg = Message.obtain();
        msg.what = 3029;
        msg.obj = vcInfoJson;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onContentStateChanged(ContentStateInfo contentStateInfo) {
        L.e("CallModuleProcessor", "content info = " + contentStateInfo.toString());
        Message msg = Message.obtain();
        msg.what = 3067;
        msg.obj = contentStateInfo;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onCallEventReport(int callIndex, String event, String param) {

    }

    @Override
    public void onNetworkIndicatorLevel(int level) {
        L.e("CallModuleProcessor", "onNetworkIndicatorLevel level=" + level);
        Message msg = Message.obtain();
        msg.what = 3106;
        msg.arg1 = level;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onIMNotification(int index, String type, String noticeValue) {
        Message msg = Message.obtain();
        msg.what = 3112;
        // These values go into the message Bundle under the key strings exactly as spelled here.
        msg.getData().putInt("callIndex", index);
        msg.getData().putString("nofitication_type", type);
        msg.getData().putString("nofitication_values", noticeValue);
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onDualStreamStateChanged(int state, int streamType, int streamStatus, String vcDualReason, int index) {
        // Bundle keys are filled by position: state goes under "callIndex", streamType under
        // "dualStreamState", streamStatus under "dualStreamMode", vcDualReason under
        // "dualStreamReason" and index under "dualStreamType".
        L.i("onDualStreamStateChange: callIndex " + state + " state " + streamType + " mode " + streamStatus
                + " reason " + vcDualReason);
        Message msg = Message.obtain();
        msg.what = 3115;
        msg.getData().putInt("callIndex", state);
        msg.getData().putInt("dualStreamState", streamType);
        msg.getData().putInt("dualStreamMode", streamStatus);
        msg.getData().putString("dualStreamReason", vcDualReason);
        msg.getData().putInt("dualStreamType", index);
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onWhiteboardStateChanged(String json) {
        Message msg = Message.obtain();
        msg.what = 3093;
        msg.obj = json;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onInOutReminder(CallSdkJniListener.InOutReminder inOutReminder) {
        Message msg = Message.obtain();
        msg.what = 3204;
        msg.obj = inOutReminder;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onGPUInfoResult(GpuInfoResult gpuInfoResult) {
        Message msg = Message.obtain();
        msg.what = 3205;
        msg.obj = gpuInfoResult;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onUpdateCapability(CallSdkJniListener.ReportMergeCaps reportMergeCaps) {
        Message msg = Message.obtain();
        msg.what = 3210;
        msg.obj = reportMergeCaps;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    /**
     * An app-side notifier that goes straight to the router without touching the SDK.
     */
    public void notifyAnnotationEvent(String eventType) {
        Message msg = Message.obtain();
        msg.what = 3206;
        msg.obj = eventType;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void switchSpeakerOnMode(boolean isSpeakerOn) {
        L.e("CallModuleProcessor", "switchSpeakerOnMode flag = " + isSpeakerOn);
        audioController.switchSpeakerOnMode(isSpeakerOn);
    }

    @Override
    public void setSpeakerMute(boolean isMute) {
        Log.i("CallModuleProcessor", "print setSpeakerMute-->mute =" + isMute);
        audioController.setSpeakerMute(isMute);
    }

    @Override
    public void onAiFaceRecv(String faceInfos) {
        L.i("CallModuleProcessor", "onAiFaceRecv:" + faceInfos);
        Message msg = Message.obtain();
        msg.what = 3116;
        msg.obj = faceInfos;
        L.i("CallModuleProcessor", "onAiFaceRecv, " + (msg.getData() == null));
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onLocalFaceDetected(String faceInfos) {
        L.i("CallModuleProcessor", "onLocalFaceDetected:" + faceInfos);
        Message msg = Message.obtain();
        msg.what = 3117;
        msg.obj = faceInfos;
        L.i("CallModuleProcessor", "onLocalFaceDetected, " + (msg.getData() == null));
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onAiCaptionInfo(AICaptionInfo aiCaptionInfo) {
        Message msg = Message.obtain();
        msg.what = 3119;
        msg.obj = aiCaptionInfo;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onSpeakersChanged(CallSdkJniListener.Speakers speakers) {
        L.e("CallModuleProcessor", "onSpeakersChanged: " + speakers.toString());
        Message msg = Message.obtain();
        msg.what = 3202;
        msg.obj = speakers;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onAnnotationStateChanged(CallSdkJniListener.AnnotationStateChanged annotationStateChanged) {
        L.e("CallModuleProcessor", "onAnnotationStateChanged: " + annotationStateChanged.toString());
        Message msg = Message.obtain();
        msg.what = 3207;
        msg.obj = annotationStateChanged;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    @Override
    public void onVideoStreamInfo(CallSdkJniListener.VideoStreamInfo videoStreamInfo) {
        L.e("CallModuleProcessor", "onVideoStreamInfo: " + videoStreamInfo.toString());
        Message msg = Message.obtain();
        msg.what = 3208;
        msg.obj = videoStreamInfo;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    public void startAnnotation(int callIndex) {
        // Annotation, whiteboard and dual-stream start and stop calls below pass their arguments
        // straight to the SDK without checking sessions.
        callSdk.annotationStart(callIndex);
    }

    public void stopAnnotation(int callIndex) {
        callSdk.annotationStop(callIndex);
    }

    public void notifyAudioState(boolean hasOutput) {
        Message msg = Message.obtain();
        msg.what = 3203;
        // The boolean is boxed into obj, not arg1 as other flags here are.
        msg.obj = hasOutput;
        SDKObserver.getInstance().sendToRouter(msg);
    }

    public void notifyCallMessage(String msg) {
        // The text and byte-array overloads both hand the message to the SDK unchanged.
        callSdk.notifyCallMsgReceived(msg);
    }

    public void notifyCallMessage(byte[] msg) {
        callSdk.notifyCallMsgReceived(msg);
    }

    public void setProvision(final Provision provision) {
        // The same JSON is logged and then sent as SDK config.
        L.i("CallModuleProcessor", "onProvisionChanged:" + JsonUtil.toJson(provision));
        callSdk.setConfig(JsonUtil.toJson(provision));
    }

    public void setNetConfig(String config) {
        L.i("CallModuleProcessor", "set net config call, config: " + config);
        // Sent as given, unlike the setters above that build their JSON from a map.
        callSdk.setConfig(config);
    }

    public void setCustomLayout(CustomLayout customLayout) {
        callSdk.customLayout(customLayout);
    }


    public void requestMediaMute(int callIndex, boolean mute, boolean isGlobal, String mediaType, String extra) {
        // A missing session is logged but does not stop the request. The SDK, the audio controller
        // and the router are still updated, and only the session flag write is skipped.
        CallSession callSession = sessions.get(callIndex);
        L.i("CallModuleProcessor", "requestMediaMute: " + callSession + "   mediaType:" + mediaType);
        if (callSession == null) {
            L.e("CallModuleProcessor", "ignore requestMediaMute: session is null, callIndex: " + callIndex);
        }
        switch (mediaType) {
            case "MeidaType_Audio":
                if (null != callSession) {
                    callSession.setMicMute(mute);
                }
                // For audio, the mic mute is applied locally and reported to the SDK as an audio
                // event. The SDK mute itself is sent only when isGlobal is true, with the caller's
                // extra. Both media types then report 3084 with the mute flag in arg1.
                audioController.setMicMute(mute);
                L.i("CallModuleProcessor", "request audio mute call, mute == " + mute);
                String audioState = mute ? "microphone mute" : "microphone unmute";
                callSdk.setAudioEvent(audioState);
                if (isGlobal) {
                    callSdk.mute(callIndex, mediaType, mute, extra);
                }
                Message msg = Message.obtain();
                msg.what = 3084;
                msg.arg1 = Booleans.b2i(mute);
                msg.obj = mediaType;
                SDKObserver.getInstance().sendToRouter(msg);
                break;
            case "MeidaType_PeopleVideo":
                L.i("CallModuleProcessor", "request video mute call, mute == " + mute);
                // With a virtual background on, unmuting video still leaves the camera stopped.
                if (!virtualBgEnabled) {
                    if (mute) {
                        cameraController.stop();
                    } else {
                        cameraController.start();
                    }
                } else {
                    cameraController.stop();
                }
                if (null != callSession) {
                    callSession.setVideoMute(mute);
                }
                // Video mute always reaches the SDK, whatever isGlobal is, and its extra is null.
                callSdk.mute(callIndex, mediaType, mute, null);
                // Reuses the msg variable declared in the audio case, because both cases share the
                // switch's scope.
                msg = Message.obtain();
                msg.what = 3084;
                msg.arg1 = Booleans.b2i(mute);
                msg.obj = mediaType;
                SDKObserver.getInstance().sendToRouter(msg);
                break;
            default:
                // Unknown media types change nothing and send no message.
                L.i("CallModuleProcessor", "requestMediaMute: unknown media type: " + mediaType);
        }
    }

    public void setAudioPeakMeter(boolean enabled) {
        callSdk.setAudioPeakMeterEnabled(enabled);
    }

    public void setAudioDataListener(AudioDataListener audioDataListener) {
        if (audioController != null) {
            audioController.setAudioDataListener(audioDataListener);
        }
    }

    public void switchCamera(int cameraID) {
        L.e("CallModuleProcessor", "try to switch camera");
        cameraController.switchCamera(cameraID);
    }

    public CallSession getSession(int callIndex) {
        try {
            // Returns the live session object, or null for an unknown index.
            return sessions.get(callIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sessions are cleared directly, so removeSession's close and destroy steps do not run. The
     * controllers are released instead.
     */
    public void release() {
        context = null;
        audioController.release();
        cameraController.release();
        if (layoutInfos != null) {
            layoutInfos.clear();
            layoutInfos = null;
        }
        sessions.clear();
    }

    public void muteCamera() {
        cameraController.muteCamera();
    }

    public void unmuteCamera() {
        if (cameraController != null)
            cameraController.unmuteCamera();
    }

    public String getVideoStreamId() {
        return videoStreamId;
    }

    public void startAudioProcessing() {
        audioController.restartCapture();
    }

    public void stopAudioProcessing() {
        audioController.stopCapture();
    }

    /**
     * Enabling stops and mutes the camera. Disabling starts and unmutes it, without checking the
     * call mode or the session's video mute.
     */
    public void setVirtualBackground(boolean enabled) {
        if (null == cameraController) {
            return;
        }
        virtualBgEnabled = enabled;
        if (enabled) {
            cameraController.stop();
            cameraController.muteCamera();
        } else {
            cameraController.start();
            cameraController.unmuteCamera();
        }
    }

    public int getCameraId() {
        // Returns -1 when no camera controller exists.
        return cameraController != null ? cameraController.getCameraId() : -1;
    }

    public void setCameraMirror(boolean mirror) {
        if (cameraController != null) {
            cameraController.setMirror(mirror);
        }
    }

    public boolean isCameraReady() {
        return cameraController != null ? cameraController.isPreviewing() : false;
    }

    public void setVirtualBgMode(int mode, String imagePath, int width, int height) {
        // A null image path is passed on as an empty string.
        NativeDataSourceManager.setVirtualBgMode(mode, (imagePath == null ? "" : imagePath), width, height);
    }

    public void setVideoEffect(String type, int value) {
        // The first effect other than BeautyNone or FilterNone triggers one 1280x720 stream
        // request at 30 fps on the stored stream id, which is null if none has been requested yet.
        // Later effects skip the request, and every effect, "None" ones included, is forwarded.
        if (!type.equals("BeautyNone") && !type.equals("FilterNone")) {
            if (!effectStarted) {
                effectStarted = true;
                cameraController.requestVideoStream(videoStreamId, 1280, 720, 30.0F);
            }
        }
        NativeDataSourceManager.setVideoEffect(type, value);
    }

    public void setGpuConfig(GpuInfoResult gpuInfo) {
        callSdk.setEnableGPUs(gpuInfo);
    }

    public void queryGpusInfo() {
        callSdk.getGpusInfo();
    }

    public void validateSocksProxy(String socksProxyHost, int socksProxyPort, String socksProxyUsername, String socksProxyPassword) {
        callSdk.validateSocksProxy(socksProxyHost, socksProxyPort, socksProxyUsername, socksProxyPassword);
    }

    public void startWhiteboard(int callIndex) {
        callSdk.whiteboardStart(callIndex);
    }

    public void stopWhiteboard(int callIndex) {
        callSdk.whiteboardStop(callIndex);
    }

    public void startDualStream(int mode, int frame, int maxbps, boolean shareAudio) {
        callSdk.dualStreamStart(mode, frame, maxbps, shareAudio);
    }

    public void stopDualStream(int mode, int frame, int maxbps) {
        callSdk.dualStreamStop(mode, frame, maxbps);
    }

    public String getSigVersion() {
        return callSdk.getSigVersion();
    }

    // only modes 0, 2 and 3 are forwarded to the camera
    public void setCameraMode(int cameraMode) {
        switch (cameraMode) {
            case 0:
                cameraController.setCameraMode(0);
                break;
            case 2:
                cameraController.setCameraMode(2);
                break;
            case 3:
                cameraController.setCameraMode(3);
                break;
        }
    }

    public void startContentAudio(MediaProjection mediaProjection) {
        // Content audio capture is started from the given MediaProjection inside the audio
        // controller.
        audioController.handleContentAudioStart(mediaProjection);
    }

    public void stopContentAudio() {
        audioController.handleContentAudioStop();
    }

    public void subscribeRoster(List<String> list) {
        callSdk.subscribeRoster(list);
    }

    public void requestRoster(int startIndex, int endIndex) {
        // The start and end indexes are passed to the SDK unchanged, with no range check here.
        callSdk.requestRoster(startIndex, endIndex);
    }

    public void setMicDataByAeEnabled(boolean enable) {
        callSdk.setMicDataByAEEnabled(enable);
    }

    public void setRequestCapability(Integer[] cases) {
        callSdk.setRequestCapability(cases);
    }

    private void checkThread() {
    }

    @Override
    public void onCDRReport(CdrEvent event) {

    }

    public interface CallModuleConfig {

    }
}
