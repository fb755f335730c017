package vulture.module.call.sdk;

import android.log.L;
import android.os.SystemClock;

import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.MuteFlag;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.sdk.otf.NemoDualState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Stand-in for the native call engine (not rebuilt). It plays the far side: it answers the calls
 * CallModuleProcessor makes with the callbacks a real engine sends, from its own thread, through
 * {@link CallSdkJni#getListener()}. startCall asks the meeting platform (the provision's
 * matrixApplicationServer, with its securityKey) whether the number and password let the caller
 * in; the call then connects or ends with the platform's reason (NOT_LOGGED_IN without a login).
 * A meeting with a waiting room connects in it (waitingRoomProps) until {@link #admit}; one with
 * in/out reminders says so (confAuxProperties), and {@link #remind} reaches a subscribed call.
 * Signalling messages and network states the SDK hands in are kept for a run to read.
 * A whiteboard, and the annotation board that comes with a content share, is a board on the
 * platform's whiteboard server, whose url the platform gives (or refuses with its reason).
 * A test or the start acts as a remote participant with {@link #fromFarEnd}.
 */
public class CallSdkImpl implements ICallSdk {
    private static final String TAG = "CallSdkImpl";
    private static volatile CallSdkImpl instance;

    private final Map<String, Object> config = new ConcurrentHashMap<>();
    private final Set<Integer> calls = ConcurrentHashMap.newKeySet();
    private final Map<Integer, String> remotes = new ConcurrentHashMap<>();
    private final Set<Integer> recordings = ConcurrentHashMap.newKeySet();
    private final StringBuffer dtmf = new StringBuffer();
    private volatile int forceTarget;
    private volatile String feccCommand;
    private volatile String audioMuteReason;
    private volatile boolean audioMuted;
    private volatile List<SDKLayoutInfo> farLayout = new ArrayList<>();
    private final Map<Integer, String> knownFaces = new ConcurrentHashMap<>();
    private final Set<Integer> faceDetecting = ConcurrentHashMap.newKeySet();
    private final AtomicInteger faceSeq = new AtomicInteger();
    private final AtomicInteger nextCallIndex = new AtomicInteger(1);
    private volatile String remoteUri = "";
    private volatile long connectedAt;
    private final Set<Integer> waiting = ConcurrentHashMap.newKeySet();
    private final List<String> callMessages = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile android.util.NetworkState networkState;
    private volatile boolean reminderSubscribed;
    private final ExecutorService farEnd = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CallSdkImpl far end");
        t.setDaemon(true);
        return t;
    });

    public CallSdkImpl() {
        instance = this;
    }

    /** The engine the SDK created last. */
    public static CallSdkImpl getInstance() {
        return instance;
    }

    /**
     * Sends any engine callback from the far end, as a remote participant or the meeting would
     * (a vote or caption, a reminder, a roster, a hang-up...).
     */
    public void fromFarEnd(Consumer<ICallSdkObserver> event) {
        farEnd.execute(() -> {
            CallSdkJniListener listener = CallSdkJni.getListener();
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    private void state(int index, String state, String reason, String meetingId) {
        state(index, state, reason, meetingId, "");
    }

    private void state(int index, String state, String reason, String meetingId, String vcJson) {
        fromFarEnd(l -> l.onCallStateChanged(index, state, reason, meetingId, meetingId, meetingId, vcJson));
    }

    /** The host lets every waiting caller in. */
    public void admit() {
        for (Integer index : waiting) {
            waiting.remove(index);
            state(index, "CALL_STATE_CONNECTED", "", remotes.get(index), vcJson(null, "{\"waitingState\":0}"));
            joined();
        }
    }

    /** Someone joined (isIn) or left the meeting: a subscribed engine reminds the caller. */
    public void remind(String displayName, boolean isIn) {
        if (reminderSubscribed) {
            fromFarEnd(l -> l.onInOutReminder(new CallSdkJniListener.InOutReminder(
                    List.of(new com.valvirex.sdk.model.InOutMeetingInfo(displayName, isIn)))));
        }
    }

    /** The host removes this caller from the meeting: the kick-out notice, then the call ends. */
    public void kickOut(int kickType, int reason) {
        for (Integer index : calls) {
            fromFarEnd(l -> l.onIMNotification(index, "kickOut", "{\"kickType\":" + kickType + ",\"reason\":" + reason + "}"));
            calls.remove(index);
            state(index, "CALL_STATE_DISCONNECTED", "KICK_OUT", "");
        }
    }

    /** The signalling messages the SDK handed in, oldest first. */
    public List<String> getCallMessages() {
        return callMessages;
    }

    /** The network state the SDK gave last. */
    public android.util.NetworkState getNetworkState() {
        return networkState;
    }

    // Alone in the meeting until a remote participant joins (fromFarEnd).
    private void joined() {
        fromFarEnd(l -> l.onRosterChanged(new CallSdkJniListener.PostRosterInfo(1, 0, 0)));
        fromFarEnd(l -> l.onLayoutChanged(true, false, true, 0, new ArrayList<>()));
    }

    private static String vcJson(String confAux, String waitingRoom) {
        JSONObject vc = new JSONObject();
        try {
            vc.putOpt("confAuxProperties", confAux);
            vc.putOpt("waitingRoomProps", waitingRoom);
        } catch (Exception ignored) {
        }
        return vc.toString();
    }

    @Override
    public int generateCallIndex() {
        return nextCallIndex.getAndIncrement();
    }

    /**
     * displayNumber carries the meeting password (CallModuleProcessor passes it there).
     */
    @Override
    public void startCall(int index, String uri, String extUri, int callType, String displayNumber, String protocol,
                          String source, List<MuteFlag> muteFlags, boolean hasTicket, String eventId) {
        L.i(TAG, "startCall " + index + " to " + uri);
        state(index, "CALL_STATE_PROCESSING", "", uri);
        farEnd.execute(() -> {
            JSONObject meeting = joinMeeting(uri, displayNumber);
            String reason = meeting.optString("reason", null);
            if (reason == null) {
                calls.add(index);
                remotes.put(index, uri);
                connected(uri);
                String confAux = "{\"inoutReminder\":" + meeting.optBoolean("inoutReminder") + "}";
                String waitingReason = meeting.optString("waitingReason", null);
                if (waitingReason != null) {
                    waiting.add(index);
                    state(index, "CALL_STATE_CONNECTED", "", uri,
                            vcJson(confAux, "{\"waitingState\":1,\"reason\":" + JSONObject.quote(waitingReason) + "}"));
                } else {
                    state(index, "CALL_STATE_CONNECTED", "", uri, vcJson(confAux, null));
                    joined();
                }
            } else {
                state(index, "CALL_STATE_DISCONNECTED", reason, uri);
            }
        });
    }

    /**
     * @return the platform's answer; it has a "reason" when the caller may not join
     */
    private JSONObject joinMeeting(String number, String password) {
        Object server = config.get("matrixApplicationServer");
        Object key = config.get("securityKey");
        if (server == null || "".equals(server) || key == null || "".equals(key)) {
            return refused("NOT_LOGGED_IN");
        }
        return askPlatform("/api/meeting?number=" + enc(number) + "&password=" + enc(password)
                + "&securityKey=" + enc(key.toString()));
    }

    /**
     * GETs path from the platform the provision names.
     *
     * @return its JSON answer; it has a "reason" when the platform refused ("SIG:" and the HTTP
     * code when it gave none) or was not reached
     */
    private JSONObject askPlatform(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + config.get("matrixApplicationServer") + path).openConnection();
            int code = conn.getResponseCode();
            try (InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return code == 200 || answer.has("reason") ? answer : refused("SIG:" + code);
            }
        } catch (Exception e) {
            L.w(TAG, "platform not reached: " + e);
            return refused("NETWORK_ERROR");
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static JSONObject refused(String reason) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("reason", reason);
        } catch (Exception ignored) {
        }
        return answer;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    @Override
    public void endCall(int index, String reason) {
        endCall(index, reason, false);
    }

    /**
     * The meeting keeps recording this side's call after it leaves, unless endRecord stops it.
     */
    @Override
    public void endCall(int index, String reason, boolean endRecord) {
        L.i(TAG, "endCall " + index + ": " + reason + (endRecord ? ", recording ended" : ""));
        calls.remove(index);
        waiting.remove(index);
        faceDetecting.remove(index);
        if (endRecord) {
            recordings.remove(index);
        }
        state(index, "CALL_STATE_DISCONNECTED", reason, "");
    }

    @Override
    public void acceptCall(int index, String remoteUri, int callMode, boolean replace) {
        calls.add(index);
        connected(remoteUri);
        state(index, "CALL_STATE_CONNECTED", "", remoteUri);
    }

    private void connected(String uri) {
        this.remoteUri = uri;
        connectedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Merges the keys of a JSON object (e.g. the provision) into the engine config.
     */
    @Override
    public void setConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                config.put(key, obj.get(key));
            }
        } catch (Exception e) {
            L.w(TAG, "bad config: " + json);
        }
    }

    @Override
    public NewStatisticsInfo getStatisticsInfo() {
        return new NewStatisticsInfo(new JSONObject(getStatistics()).toString());
    }

    /**
     * The calls in progress, and the remote and duration in seconds of the one connected last.
     */
    @Override
    public Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("calls", calls.size());
        stats.put("remote", calls.isEmpty() ? "" : remoteUri);
        stats.put("duration", calls.isEmpty() ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000);
        return stats;
    }

    @Override
    public String getSigVersion() {
        return "stand-in";
    }

    @Override
    public void getGpusInfo() {
        fromFarEnd(l -> l.onGPUInfoResult(new GpuInfoResult()));
    }

    @Override
    public void annotationStart(int index) {
        fromFarEnd(l -> l.onAnnotationStateChanged(new CallSdkJniListener.AnnotationStateChanged(index, "start")));
    }

    @Override
    public void annotationStop(int index) {
        fromFarEnd(l -> l.onAnnotationStateChanged(new CallSdkJniListener.AnnotationStateChanged(index, "stop")));
    }

    @Override
    public void whiteboardStart(int index) {
        farEnd.execute(() -> openBoard(index, "whiteboard"));
    }

    @Override
    public void whiteboardStop(int index) {
        boardState(index, "stop", null, "STATE:200");
    }

    /**
     * This side's content stream; mode is its content type.
     */
    @Override
    public void dualStreamStart(int mode, int frame, int maxbps, boolean shareAudio) {
        L.i(TAG, "dualStreamStart " + mode + " at " + frame + " fps");
        contentState(true, mode);
    }

    @Override
    public void dualStreamStop(int mode, int frame, int maxbps) {
        contentState(false, mode);
    }

    /**
     * A remote participant starts or stops sharing content (a ContentType).
     */
    public void shareContentFromFarEnd(boolean start, int contentType) {
        contentState(start, contentType);
    }

    /**
     * A content stream starts with its annotation board, on which the others can draw, and stops
     * with it.
     */
    private void contentState(boolean start, int contentType) {
        int index = calls.isEmpty() ? 0 : calls.iterator().next();
        NemoDualState state = start ? NemoDualState.START : NemoDualState.STOP;
        // CallModuleProcessor reads (callIndex, state, mode, reason, content type).
        fromFarEnd(l -> l.onDualStreamStateChanged(index, state.ordinal(), contentType, "", contentType));
        if (start) {
            farEnd.execute(() -> openBoard(index, "annotation"));
        } else {
            boardState(index, "stop", null, "STATE:200");
        }
    }

    /**
     * Asks the platform for the board's url and answers with it, or with the platform's reason.
     */
    private void openBoard(int index, String board) {
        JSONObject answer = askPlatform("/api/whiteboard?board=" + enc(board)
                + "&securityKey=" + enc(String.valueOf(config.get("securityKey"))));
        boardState(index, "start", answer.optString("url", null), answer.optString("reason", "STATE:200"));
    }

    /** onWhiteboardStateChanged in the form WhiteBoardManager reads: every value a string. */
    private void boardState(int index, String action, String url, String reason) {
        try {
            JSONObject data = new JSONObject().put("action", action).put("url", url);
            String json = new JSONObject().put("callIndex", String.valueOf(index))
                    .put("whiteboardData", data.toString()).put("whiteboardReason", reason).toString();
            fromFarEnd(l -> l.onWhiteboardStateChanged(json));
        } catch (Exception e) {
            L.w(TAG, "bad board state: " + e);
        }
    }

    // What follows changes nothing the far side answers; the stand-in only logs it.

    @Override
    public void setLayoutConfig(String layoutMode) {
        L.i(TAG, "setLayoutConfig " + layoutMode);
    }

    @Override
    public void setAudioFeature(int feature, int param1, int param2) {
    }

    /**
     * A switch between video (0) and audio (1) mode is renegotiated: the call reports connected
     * again in its new mode. The waiting room's mode (7) waits for the host.
     */
    @Override
    public void changeCallMode(int index, int mode, boolean micMute, boolean videoMute) {
        L.i(TAG, "changeCallMode " + index + " mode " + mode);
        if ((mode == 0 || mode == 1) && calls.contains(index)) {
            state(index, "CALL_STATE_CONNECTED", "", remotes.get(index));
        }
    }

    /**
     * An audio request's reason (e.g. a raised hand) goes to the meeting's host, who answers
     * (fromFarEnd) by allowing the mic or not.
     */
    @Override
    public void mute(int index, String mediaType, boolean mute, String extra) {
        L.i(TAG, "mute " + index + " " + mediaType + " " + mute + " " + extra);
        if ("MeidaType_Audio".equals(mediaType)) {
            audioMuteReason = extra;
            audioMuted = mute;
        }
    }

    /** Whether this side's audio goes to the meeting muted. */
    public boolean isAudioMuted() {
        return audioMuted;
    }

    /** The reason of the last audio request sent to the meeting. */
    public String getAudioMuteReason() {
        return audioMuteReason;
    }

    @Override
    public void sendDtmf(int index, String callId, String message) {
        L.i(TAG, "sendDtmf " + index + " " + message);
        dtmf.append(message);
    }

    /** The DTMF digits the far side received, in order. */
    public String getDtmf() {
        return dtmf.toString();
    }

    @Override
    public void farEndHardwareControl(int index, FECCCommand command, int angle) {
        L.i(TAG, "farEndHardwareControl " + index + " " + command + " " + angle);
        feccCommand = index + ":" + command;
    }

    /** The last far-end camera command, as "participantId:command". */
    public String getFeccCommand() {
        return feccCommand;
    }

    @Override
    public void setAudioConfig(String key, int value) {
        config.put(key, value);
    }

    @Override
    public void notifyNetworkChanged(android.util.NetworkState networkState) {
        L.i(TAG, "network " + networkState);
        this.networkState = networkState;
    }

    @Override
    public void notifyCallMsgReceived(String message) {
        callMessages.add(message);
    }

    @Override
    public void notifyCallMsgReceived(byte[] message) {
    }

    @Override
    public void validateSocksProxy(String host, int port, String userName, String password) {
    }

    /**
     * The far side's layout, reported as the engine reports layouts; it is kept, so face
     * detection finds the faces in these videos.
     */
    public void farLayout(int speakerId, ArrayList<SDKLayoutInfo> cells) {
        farLayout = cells;
        fromFarEnd(l -> l.onLayoutChanged(true, false, true, speakerId, cells));
        for (int index : faceDetecting) {
            sendFaces(index);
        }
    }

    /** A far-side participant whose face the meeting's face recognition knows by this name. */
    public void addKnownFace(int participantId, String name) {
        knownFaces.put(participantId, name);
    }

    /**
     * While a call detects faces, the engine reports the face it finds in each far-side video of
     * a known participant, again on each layout: the name, and the face box in the video's pixels.
     */
    @Override
    public void faceDetect(int index, boolean enable) {
        L.i(TAG, "faceDetect " + index + " " + enable);
        if (enable && calls.contains(index)) {
            faceDetecting.add(index);
            sendFaces(index);
        } else {
            faceDetecting.remove(index);
        }
    }

    /** Whether any call detects faces. */
    public boolean isFaceDetecting() {
        return !faceDetecting.isEmpty();
    }

    private void sendFaces(int index) {
        for (SDKLayoutInfo cell : farLayout) {
            String name = knownFaces.get(cell.getParticipantId());
            if (name == null || cell.isContent()) {
                continue;
            }
            try {
                int w = cell.getVideoWidth();
                int h = cell.getVideoHeight();
                JSONObject face = new JSONObject().put("participantId", cell.getParticipantId()).put("name", name)
                        .put("x", w * 3 / 8).put("y", h / 4).put("width", w / 4).put("height", h * 3 / 8);
                String info = new JSONObject().put("participantId", cell.getParticipantId())
                        .put("seq", faceSeq.incrementAndGet()).put("callUri", remotes.get(index))
                        .put("positionVec", new JSONArray().put(face)).toString();
                fromFarEnd(l -> l.onAiFaceRecv(info));
            } catch (JSONException e) {
                L.w(TAG, "face event not built: " + e);
            }
        }
    }

    @Override
    public void setLayoutForceTarget(int participantId) {
        L.i(TAG, "setLayoutForceTarget " + participantId);
        forceTarget = participantId;
    }

    /** The participant the layout was last asked to show big. */
    public int getForceTarget() {
        return forceTarget;
    }

    @Override
    public void setContentSupport(boolean enabled) {
    }

    @Override
    public void subscribeInOutReminder(boolean subscribe) {
        reminderSubscribed = subscribe;
    }

    /** The meeting records this side's call and reports its recording state to it. */
    @Override
    public void startRecording(int index, String remoteUri, boolean audioOnly) {
        if (calls.contains(index)) {
            recordings.add(index);
            recordingState(index, remoteUri, "RECORDING_STATE_ACTING");
        } else {
            recordingState(index, remoteUri, "RECORDING_STATE_ERROR");
        }
    }

    @Override
    public void stopRecording(int index, String remoteUri) {
        recordings.remove(index);
        recordingState(index, remoteUri, "RECORDING_STATE_IDLE");
    }

    private void recordingState(int index, String remoteUri, String state) {
        Map<String, String> map = new HashMap<>();
        map.put("call_index", String.valueOf(index));
        map.put("remoteUri", remoteUri);
        map.put("record_state", state);
        map.put("isLocal", "true");
        fromFarEnd(l -> l.onRecordingStateChanged(map));
    }

    /** Whether the meeting still records any call of this side. */
    public boolean isRecording() {
        return !recordings.isEmpty();
    }

    @Override
    public void customLayout(CustomLayout customLayout) {
        L.i(TAG, "customLayout " + customLayout);
    }

    @Override
    public void setAudioEvent(String event) {
    }

    @Override
    public void setAudioPeakMeterEnabled(boolean enabled) {
    }

    @Override
    public void setEnableGPUs(GpuInfoResult gpuInfo) {
    }

    @Override
    public void subscribeRoster(List<String> participants) {
    }

    @Override
    public void requestRoster(int startIndex, int endIndex) {
    }

    @Override
    public void setMicDataByAEEnabled(boolean enabled) {
    }

    @Override
    public void setRequestCapability(Integer[] capabilities) {
    }
}
