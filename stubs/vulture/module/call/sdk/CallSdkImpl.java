package vulture.module.call.sdk;

import android.log.L;

import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.MuteFlag;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.sdk.otf.NemoDualState;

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
    private final AtomicInteger nextCallIndex = new AtomicInteger(1);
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
        fromFarEnd(l -> l.onCallStateChanged(index, state, reason, meetingId, meetingId, meetingId, ""));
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
            String reason = joinMeeting(uri, displayNumber);
            if (reason == null) {
                calls.add(index);
                remotes.put(index, uri);
                state(index, "CALL_STATE_CONNECTED", "", uri);
                // Alone in the meeting until a remote participant joins (fromFarEnd).
                fromFarEnd(l -> l.onRosterChanged(new CallSdkJniListener.PostRosterInfo(1, 0, 0)));
                fromFarEnd(l -> l.onLayoutChanged(true, false, true, 0, new ArrayList<>()));
            } else {
                state(index, "CALL_STATE_DISCONNECTED", reason, uri);
            }
        });
    }

    /**
     * @return null when the platform lets the caller in, else its reason
     */
    private String joinMeeting(String number, String password) {
        Object server = config.get("matrixApplicationServer");
        Object key = config.get("securityKey");
        if (server == null || "".equals(server) || key == null || "".equals(key)) {
            return "NOT_LOGGED_IN";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + server + "/api/meeting?number=" + enc(number)
                    + "&password=" + enc(password) + "&securityKey=" + enc(key.toString())).openConnection();
            int code = conn.getResponseCode();
            if (code == 200) {
                return null;
            }
            try (InputStream in = conn.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("reason", "SIG:" + code);
            }
        } catch (Exception e) {
            L.w(TAG, "platform not reached: " + e);
            return "NETWORK_ERROR";
        } finally {
            if (conn != null) conn.disconnect();
        }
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
        if (endRecord) {
            recordings.remove(index);
        }
        state(index, "CALL_STATE_DISCONNECTED", reason, "");
    }

    @Override
    public void acceptCall(int index, String remoteUri, int callMode, boolean replace) {
        calls.add(index);
        state(index, "CALL_STATE_CONNECTED", "", remoteUri);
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
        return new NewStatisticsInfo("{\"calls\":" + calls.size() + "}");
    }

    @Override
    public Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("calls", calls.size());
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
        Object server = config.get("matrixApplicationServer");
        Object key = config.get("securityKey");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + server + "/api/whiteboard?board=" + enc(board)
                    + "&securityKey=" + enc(String.valueOf(key))).openConnection();
            boolean ok = conn.getResponseCode() == 200;
            try (InputStream in = ok ? conn.getInputStream() : conn.getErrorStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                boardState(index, "start", answer.optString("url", null),
                        ok ? "STATE:200" : answer.optString("reason", "SIG:" + conn.getResponseCode()));
            }
        } catch (Exception e) {
            L.w(TAG, "platform not reached: " + e);
            boardState(index, "start", null, "NETWORK_ERROR");
        } finally {
            if (conn != null) conn.disconnect();
        }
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
        }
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
    public void notifyNetworkChanged(android.util.a networkState) {
        L.i(TAG, "network " + networkState);
    }

    @Override
    public void notifyCallMsgReceived(String message) {
    }

    @Override
    public void notifyCallMsgReceived(byte[] message) {
    }

    @Override
    public void validateSocksProxy(String host, int port, String userName, String password) {
    }

    @Override
    public void faceDetect(int index, boolean enable) {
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
