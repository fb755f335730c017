package com.valvirex.sdk.otf;

import android.content.Context;
import android.log.L;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.utils.PrivateCloudUtils;

import com.valvirex.module.call.data.CallConst;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.LayoutChange;
import com.valvirex.module.call.layout.DefaultLayoutPolicy;
import com.valvirex.sdk.ApiHost;
import com.valvirex.sdk.event.AbsObserver;
import com.valvirex.sdk.event.SDKObserver;
import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.AIParam;
import com.valvirex.sdk.model.CapabilityConstants;
import com.valvirex.sdk.model.ConfMgmtState;
import com.valvirex.sdk.model.ConfRecordState;
import com.valvirex.sdk.module.CallModule;
import com.valvirex.sdk.module.NetworkReceiver;
import com.valvirex.sdk.module.config.ConfigStore;
import com.valvirex.sdk.module.config.SoftConfig;
import com.valvirex.sdk.module.websocket.WhiteBoardManager;
import com.valvirex.util.Booleans;
import com.valvirex.util.JsonUtil;

import java.io.File;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.RealCallInterceptor;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.WsHeaderInterceptor;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import vulture.module.call.nativemedia.NativeDataSourceManager;
import vulture.module.call.sdk.CallSdkJniListener;

/**
 * The SDK's facade. init creates the config store and CallModule; login goes to the meeting
 * platform named by the settings; calls and media requests are CallModule messages. Engine events
 * come back from SDKObserver and reach the {@link NemoSDKListener} on the SDKObserver thread.
 */
public class NemoSDK implements AbsObserver.EventListener {
    private static final String TAG = "NemoSDK";
    /**
     * Built when the class loads; getInstance always returns this one object, so its state carries
     * over from one init to the next.
     */
    private static final NemoSDK INSTANCE = new NemoSDK();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Login and feedback give up after 10 seconds to connect or read; the signalling socket builds
     * on this client but lifts the read limit.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private Context appContext;
    private Settings settings;
    private ConfigStore config;
    private CallModule callModule;
    private WhiteBoardManager whiteBoardManager;
    private WebSocket signaling;
    private String chairmanUri;
    /**
     * listener, makeCallResponse and makeCallNumber are set on the app's thread and read on
     * SDKObserver or OkHttp threads; volatile makes a new value visible there.
     */
    private volatile NemoSDKListener listener;
    private volatile MakeCallResponse makeCallResponse;
    private volatile String makeCallNumber;
    /**
     * The session makeCall was last answered for; it stays set after that call ends and is read by
     * isAudioOnlyCall.
     */
    private CallSession answeredSession;
    /**
     * One policy for the SDK's life; each roster event replaces its roster before it builds.
     */
    private final LayoutPolicy layoutPolicy = new DefaultLayoutPolicy();
    private boolean localVideoFlip;
    /**
     * The on/off state last sent to the engine; it starts false, so the first non-zero mode
     * switches the path on.
     */
    private boolean virtualBg;

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The camera to open first, from the settings (1, front, before init).
     */
    public static int defaultCameraId() {
        return INSTANCE.settings == null ? 1 : INSTANCE.settings.getDefaultCameraId();
    }

    /**
     * callBack runs on the caller's thread before init returns: a failure only when settings or
     * auth are missing, success otherwise.
     */
    public void init(Context context, Settings settings, NemoSDKInitCallBack callBack) {
        // Returns before storing anything, so a former init's settings and engine stay in use.
        if (settings == null || TextUtils.isEmpty(settings.getAuth())) {
            callBack.nemoSdkInitFail("-1", "auth is empty");
            return;
        }
        this.settings = settings;
        if (settings.getLogLevel() != null) {
            L.setLogLevel(settings.getLogLevel());
        }
        PrivateCloudUtils.setPrivateCloudAddress(settings.getPrivateCloudAddress());
        // The SDK belongs to the application it was started with: init again in the same one
        // keeps the engine (and a call in progress) and only applies the new settings.
        Context appContext = context.getApplicationContext();
        if (callModule == null || this.appContext != appContext) {
            this.appContext = appContext;
            // The settings go into the store before CallModule is built on it, so they are there
            // from its first read.
            config = new SoftConfig(appContext, "soft_config");
            storeSettings();
            callModule = new CallModule(appContext, config);
            if (whiteBoardManager == null) {
                whiteBoardManager = new WhiteBoardManager();
            }
            SDKObserver.getInstance().addListener(this);
            // Registers itself for the system's network broadcasts; its states reach the engine (1000).
            new NetworkReceiver(appContext);
        } else {
            // Same application: only the settings are written again, and 4000 below rebuilds the
            // provision from them.
            storeSettings();
        }
        // The provision carries the settings (uiNeedSpeakers, send resolution).
        sendToCallModule(4000, 0, 0, null);
        L.i(TAG, "init done, private cloud: " + settings.getPrivateCloudAddress());
        callBack.nemoSdkInitSuccess();
    }

    private void storeSettings() {
        config.setUiNeedSpeakers(settings.getUiNeedSpeakers());
        config.setVideoMaxResolutionTx(settings.getVideoMaxResolutionTx());
    }

    /**
     * May be null; the engine-side handling in onEvent (layout, makeCall answers, boards) still
     * runs without a listener.
     */
    public void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    /**
     * Logs in at the meeting platform (private-cloud address, else ApiHost) and keeps what it
     * returns in the config store, then rebuilds the engine's provision.
     */
    public void loginExternalAccount(String userName, String userId, String auth, final ConnectNemoCallback callback) {
        // Fails at once on the caller's thread; only network results come on an OkHttp thread.
        if (callModule == null) {
            callback.onFailed("SDK not initialized");
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("userName", userName);
        body.put("userId", userId);
        body.put("auth", auth);
        Request request = new Request.Builder().url(platformUrl("/api/login"))
                .post(RequestBody.create(JSON, JsonUtil.toJson(body))).build();
        // The app's own user id is stored as the external id; the platform's numeric userId comes
        // back in the response.
        final String externalId = userId;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.w(TAG, "login failed: " + e);
                callback.onFailed("network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check so a refusal can log the body; string() also closes
                // the response.
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    L.w(TAG, "login refused: " + response.code() + " " + text);
                    callback.onFailed(response.code() + ": " + text);
                    return;
                }
                LoginResponseData data;
                // A body that doesn't parse counts as a bad response, the same as one without a
                // call number.
                try {
                    data = JsonUtil.toObject(text, LoginResponseData.class);
                } catch (Exception e) {
                    data = null;
                }
                if (data == null || TextUtils.isEmpty(data.getCallNumber())) {
                    callback.onFailed("bad login response: " + text);
                    return;
                }
                // Everything is stored before 4000 so the rebuilt provision carries this login.
                config.setExternalId(externalId);
                config.setCallNumber(data.getCallNumber());
                config.setDeviceUri(data.getCallNumber());
                config.setDeviceDisplayName(data.getDisplayName());
                config.setUserId(data.getUserId());
                config.setDeviceId(data.getDeviceId());
                config.setSecurity(data.getSecurityKey());
                config.setServerConfig(data.getServerConfig());
                sendToCallModule(4000, 0, 0, null);
                // With no server config or an empty address this only closes the previous socket.
                openSignaling(data.getServerConfig() == null ? null : data.getServerConfig().getSignalingServer());
                L.i(TAG, "login ok: " + data);
                // Success comes once the socket is started, not opened; the opening arrives later
                // as event 2000.
                callback.onSuccess(data, false);
            }
        });
    }

    /**
     * Opens the platform's signalling websocket (with the capability headers). Opening posts 2000
     * with the local address of its connection, each message 2005, and closing 2000 disconnected;
     * CallModule hands them to the engine.
     */
    private synchronized void openSignaling(String address) {
        // Two logins can finish on different OkHttp threads; the previous socket is closed before
        // it is replaced.
        if (signaling != null) {
            signaling.close(1000, "login again");
        }
        // Checked after the close, so a login without a signalling address still ends the old
        // socket.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        WsHeaderInterceptor headerInterceptor = new WsHeaderInterceptor();
        headerInterceptor.setCapability(CapabilityConstants.PERSIST_CAPABILITY);
        final RealCallInterceptor callInterceptor = new RealCallInterceptor();
        // A read timeout of 0 means none: a quiet but live socket would otherwise fail after the
        // client's 10 seconds.
        OkHttpClient client = httpClient.newBuilder().addInterceptor(headerInterceptor)
                .addInterceptor(callInterceptor).readTimeout(0, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url("ws://" + address + "/signaling").build();
        signaling = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // arg1 1 means connected; the object is the local address of the connection.
                postEvent(2000, 1, callInterceptor.getAddress());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                postEvent(2005, 0, text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                postEvent(2005, 0, bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with 1000 to finish the closing handshake, then reports
                // disconnected.
                webSocket.close(1000, null);
                postEvent(2000, 0, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                L.w(TAG, "signaling failed: " + t);
                postEvent(2000, 0, null);
            }
        });
    }

    private static void postEvent(int what, int arg1, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        SDKObserver.getInstance().postEvent(msg);
    }

    private String platformUrl(String path) {
        String host = ApiHost.getApiHost();
        return (host.contains("://") ? host : "http://" + host) + path;
    }

    /**
     * Joins a meeting: message 3000. The response is answered once, when the engine reports the
     * call connected (or in the waiting room) or ended.
     */
    public void makeCall(String number, String password, MakeCallResponse response) {
        if (callModule == null) {
            response.onCallFail("-1", "SDK not initialized");
            return;
        }
        // Set before 3000 so events of this call find them; an earlier makeCall still waiting is
        // replaced and never answered.
        makeCallNumber = number;
        // No chairman is known at the start of a call, so the first 3103 of it reports one.
        chairmanUri = null;
        makeCallResponse = response;
        HashMap<String, Object> params = new HashMap<>();
        params.put("callee_uri", number);
        params.put("password", password);
        params.put("micMute", false);
        params.put("videoMute", false);
        params.put("hide_id", false);
        params.put("scheduledEventId", null);
        sendToCallModule(3000, 0, 0, params);
    }

    public void hangup() {
        hangup(false);
    }

    /**
     * Leaves the call; endRecord also stops this side's recording.
     */
    public void hangup(boolean endRecord) {
        Map<String, Object> params = new HashMap<>();
        params.put("hangup_reason", "STATE:200");
        params.put("hangup_end_record", endRecord);
        sendToCallModule(3085, 0, 0, params);
    }

    /**
     * Mutes (true) or unmutes the microphone; isGlobal also tells the meeting.
     */
    public void enableMic(boolean mute, boolean isGlobal) {
        // arg1 1 mutes, arg2 1 tells the meeting; the media type strings are compared as written
        // when 3084 results come back.
        sendToCallModule(5000, Booleans.b2i(mute), Booleans.b2i(isGlobal), "MeidaType_Audio");
    }

    public void disableCamera(boolean disable) {
        sendToCallModule(5000, Booleans.b2i(disable), 1, "MeidaType_PeopleVideo");
    }

    /** Loudspeaker on (true) or off: message 3100. */
    public void switchSpeakerOnMode(boolean speakerOn) {
        sendToCallModule(3100, Booleans.b2i(speakerOn), 0, null);
    }

    /** The engine sends this participant's video as the big one: message 3096. */
    public void forceLayout(int participantId) {
        sendToCallModule(3096, participantId, 0, null);
    }

    /** Records the call (3110) or stops recording it (3111); the engine answers with the record status. */
    public void startRecord(String remoteUri) {
        sendToCallModule(3110, 0, 0, remoteUri);
    }

    public void stopRecord(String remoteUri) {
        sendToCallModule(3111, 0, 0, remoteUri);
    }

    /** Audio only (true) or video call: message 3091. */
    public void switchCallMode(boolean audioOnly) {
        sendToCallModule(3091, Booleans.b2i(audioOnly), 0, null);
    }

    /** Whether the engine runs the connected call in audio mode (the session's call mode 1). */
    public boolean isAudioOnlyCall() {
        CallSession session = answeredSession;
        // Read from the last answered session, which stays after the call ends; false before any
        // answer.
        return session != null && session.callMode() == 1;
    }

    public void sendDtmf(String digits) {
        sendToCallModule(3113, 0, 0, digits);
    }

    /** Far-end camera control of a participant: message 3044. */
    public void farEndHardwareControl(int participantId, FECCCommand command, int angle) {
        // The participant goes in arg1, the angle in arg2 and the command as the object.
        sendToCallModule(3044, participantId, angle, command);
    }

    /**
     * An audio mute request to the meeting, the mic staying muted; its reason asks the host for
     * the word (hand up) or takes the request back.
     */
    public void handUp() {
        // Unlike the message-based requests, these direct callModule calls need init first:
        // callModule is null until then.
        callModule.requestAudioMute(true, true, "handup");
    }

    public void handDown() {
        callModule.requestAudioMute(true, true, "handdown");
    }

    public boolean isMicMuted() {
        return callModule != null && callModule.isMicMute();
    }

    public void startAnnotation() {
        callModule.startAnnotation(callModule.getCallIndex());
    }

    public void stopAnnotation() {
        callModule.stopAnnotation(callModule.getCallIndex());
    }

    public void sendAnnotationMessage(String json) {
        whiteBoardManager.sendMessage(json);
    }

    public void startWhiteboard() {
        callModule.startWhiteboard(callModule.getCallIndex());
    }

    public void stopWhiteboard() {
        callModule.stopWhiteboard(callModule.getCallIndex());
    }

    /**
     * Starts this side's content stream (a ContentType) at 10 frames a second: the dual stream
     * (mode, frame rate, max bitrate, share audio).
     */
    public void startContent(int contentType) {
        callModule.startDualStream(contentType, 10, 2048, false);
    }

    public void stopContent(int contentType) {
        callModule.stopDualStream(contentType, 10, 2048);
    }

    /**
     * One RGBA frame of the content stream, rows rowStride bytes apart, to the media engine.
     */
    public void sendContentFrame(byte[] data, int width, int height, int rowStride) {
        // The buffer holds rowStride times height bytes, each row at least width times 4; 1280
        // wide needs a rowStride of at least 5120.
        NativeDataSourceManager.putContentData(data, width, height, rowStride);
    }

    /**
     * Sends the user's feedback to the meeting platform, with the images the feedback page keeps
     * in the SDK's folder of the app's files (feedback_*.JPG), as base64.
     */
    public void sendFeedbackLog(String comments) {
        Map<String, Object> body = new HashMap<>();
        body.put("callNumber", config == null ? "" : config.getCallNumber());
        body.put("comments", comments);
        List<String> images = new ArrayList<>();
        File[] files = appContext == null ? null
                : appContext.getExternalFilesDir(".valvirex.sdk." + appContext.getPackageName()).listFiles();
        // listFiles gives null for a folder it can't read; that sends no images.
        for (File file : files == null ? new File[0] : files) {
            // Only the name's start is checked; the .JPG ending is not.
            if (!file.getName().startsWith("feedback_")) continue;
            try (BufferedSource in = Okio.buffer(Okio.source(file))) {
                images.add(Base64.encodeToString(in.readByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                // An unreadable image is left out; the feedback is sent all the same.
                L.w(TAG, "feedback image not read: " + file);
            }
        }
        body.put("images", images);
        Request request = new Request.Builder().url(platformUrl("/api/feedback"))
                .post(RequestBody.create(JSON, JsonUtil.toJson(body))).build();
        // No result reaches the caller; only the log shows whether it went.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.w(TAG, "feedback not sent: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                L.i(TAG, "feedback sent: " + response.code());
                response.close();
            }
        });
    }

    /** The engine's statistics of the call. */
    public Map<String, Object> getStatistics() {
        return callModule == null ? null : callModule.getStatistics();
    }

    public int getCurrentCameraId() {
        return callModule == null ? defaultCameraId() : callModule.getCameraIndex();
    }

    public boolean isLocalVideoFlipping() {
        return localVideoFlip;
    }

    public void setLocalVideoFlip(boolean flip) {
        localVideoFlip = flip;
        callModule.setMirror(flip);
    }

    public boolean isSupportVirtualBg() {
        return true;
    }

    /**
     * Mode 0 none, 1 blur, 2 image. The virtual background path is switched on or off only on a
     * change, as that closes or reopens the camera.
     */
    public void setVirtualBgMode(int mode, String imagePath, int width, int height) {
        // Compares on/off, not the mode: going from blur (1) to image (2) leaves the path alone
        // and only sends the new mode.
        if (virtualBg != (mode != 0)) {
            virtualBg = mode != 0;
            callModule.setVirtualBackground(virtualBg);
        }
        callModule.setVirtualBgMode(mode, imagePath, width, height);
    }

    /** Sets a video effect (beauty or filter) and its level. */
    public void setVideoEffect(String type, int level) {
        callModule.setVideoEffect(type, level);
    }

    /**
     * Turns face detection on the call on or off; the engine then reports the far side's faces
     * (3116, handed on as onAiFace).
     */
    public void setFaceDetect(boolean enable) {
        callModule.faceDetect(callModule.getCallIndex(), enable);
    }

    /** The engine's "electronicBadge": this side's nameplate. */
    public void setLocalNameplate(boolean show) {
        callModule.setElectronicBadge(show);
    }

    /**
     * Calls start on the loudspeaker.
     */
    public boolean isSpeakerOnModeDefault() {
        return true;
    }

    private void sendToCallModule(int what, int arg1, int arg2, Object obj) {
        // Before init the message is dropped with only a log; callers get no error.
        if (callModule == null) {
            L.w(TAG, "SDK not initialized, dropped message " + what);
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        callModule.sendToRouter(msg);
    }

    @Override
    public void onEvent(Message msg) {
        // Read once so a whole event goes to one listener even if it is replaced meanwhile.
        NemoSDKListener l = listener;
        switch (msg.what) {
            case 3004:
                // onCallState tells the listener itself, so 3004 doesn't take the default path.
                onCallState((CallSession) msg.obj);
                break;
            case 3024:
                // 3024 has no session, so any waiting makeCall fails, with CALL_EXCEPTION as code
                // and the object as message.
                answerCall(null, false, "CALL_EXCEPTION", (String) msg.obj);
                if (l != null) l.onCallStateChange(NemoSDKListener.CallState.DISCONNECTED, (String) msg.obj);
                break;
            case 3026:
                // The layout the roster asks for goes to the engine (setCustomLayout calls customLayout).
                callModule.setCustomLayout(layoutPolicy.setRosterInfo((CallSdkJniListener.PostRosterInfo) msg.obj).build());
                // The layout is sent before the listener hears of the roster, and even with no
                // listener.
                if (l != null) toListener(l, msg);
                break;
            case 3093:
                // Board share messages stay here and never reach the listener.
                whiteBoardManager.handleShareMessage(config.getCallNumber(), (String) msg.obj, null);
                break;
            default:
                if (l != null) {
                    toListener(l, msg);
                }
                break;
        }
    }

    private void toListener(NemoSDKListener l, Message msg) {
        switch (msg.what) {
            case 3025:
                LayoutChange change = (LayoutChange) msg.obj;
                // A copy, so the listener can keep or change the list without touching the
                // event's.
                l.onVideoDataSourceChange(new ArrayList<>(change.getLayoutInfos()), change.isLayoutChanged());
                break;
            case 3026:
                l.onRosterChange(new RosterWrapper((CallSdkJniListener.PostRosterInfo) msg.obj));
                break;
            case 3103:
                CallSdkJniListener.ConferenceMuteStateInput input = (CallSdkJniListener.ConferenceMuteStateInput) msg.obj;
                ConfMgmtState state = new ConfMgmtState();
                state.callIndex = input.callIndex;
                state.operation = input.operation;
                state.muteIsDisabled = input.muteIsDisabled;
                state.chairmanUri = input.chairmanUri;
                l.onConfMgmtStateChanged(state);
                // Only a changed chairman is reported; makeCall resets it to null, so each call
                // reports its first chairman.
                if (!TextUtils.equals(chairmanUri, input.chairmanUri)) {
                    chairmanUri = input.chairmanUri;
                    // This side is host when the chairman's URI equals its own call number.
                    boolean host = TextUtils.equals(chairmanUri, config.getCallNumber());
                    CallSession session = callModule.getCallSession();
                    if (session != null) session.setMeetingHost(host);
                    l.onMeetingHostChanged(chairmanUri, host);
                }
                break;
            case 3005:
            case 3108:
                l.onRecordStatusNotification(toRecordState((Map<String, String>) msg.obj));
                break;
            case 3084:
                // The mute result: a video one under the video query's name, else the media type.
                l.onMeetingMuteQuery("MeidaType_PeopleVideo".equals(msg.obj) ? ConfMuteQuery.VIDEO_MUTE_QUERY
                        : (String) msg.obj, String.valueOf(Booleans.i2b(msg.arg1)));
                break;
            case 3104:
                CallInfo invite = (CallInfo) msg.obj;
                l.onCallInvite(NemoSDKListener.CallState.CONNECTING, invite.getCallMode(), invite.getCallerNumber(), invite.getRemoteURI());
                break;
            case 3106:
                l.onNetworkIndicatorLevel(msg.arg1);
                break;
            case 3107:
                l.onVideoStatusChange(msg.arg1);
                break;
            case 3112:
                // The Bundle keys are read exactly as written; a key spelt otherwise reads null.
                onNotification(l, msg.getData().getInt("callIndex"), msg.getData().getString("nofitication_type"),
                        msg.getData().getString("nofitication_values"));
                break;
            case 3115:
                int dual = msg.getData().getInt("dualStreamState");
                // The engine's value is the ordinal: 1 gives START, while -1 or 7 gives FAILED.
                l.onDualStreamStateChange(dual >= 0 && dual < NemoDualState.values().length ? NemoDualState.values()[dual] : NemoDualState.FAILED,
                        msg.getData().getString("dualStreamReason"), msg.getData().getInt("dualStreamType"));
                break;
            case 3116:
                AIParam face = JsonUtil.toObject((String) msg.obj, AIParam.class);
                // The second argument is true only when positionVec has an entry; a null list
                // counts as none.
                l.onAiFace(face, face.getPositionVec() != null && !face.getPositionVec().isEmpty());
                break;
            case 3119:
                l.onAiCaption((AICaptionInfo) msg.obj);
                break;
            case 15001:
                l.onWhiteboardMessage((String) msg.obj);
                break;
            case 15002:
                l.onWhiteboardStart();
                break;
            case 15003:
                l.onWhiteboardStop();
                break;
            case 15005:
                l.onWhiteboardMessages((ArrayList<String>) msg.obj);
                break;
            case 3202:
                l.onSpeakerChanged(((CallSdkJniListener.Speakers) msg.obj).speakers);
                break;
            case 3204:
                l.onInOutReminder(((CallSdkJniListener.InOutReminder) msg.obj).infos);
                break;
            case 3208:
                l.onVideoStreamInfo(new VideoStreamInfo(String.valueOf(msg.obj)));
                break;
            default:
                break;
        }
    }

    /**
     * The meeting's notifications: "kickOut" {kickType, reason},
     * "meetingLocked" {roomNumber, locked} and "caption" {messageId, name, v2, pic, language, caption,
     * status, content, timestamp} have their own callbacks; any other type is an IM notification.
     */
    private static void onNotification(NemoSDKListener l, int callIndex, String type, String values) {
        try {
            // String.valueOf turns a null type into "null", which takes the IM path; switching on
            // a null String would throw.
            switch (String.valueOf(type)) {
                case "kickOut":
                    // getInt and getString throw on a missing key and the catch drops the
                    // notification; caption uses optString, so its missing fields become empty
                    // strings.
                    JSONObject kick = new JSONObject(values);
                    l.onKickOut(kick.getInt("kickType"), kick.getInt("reason"));
                    return;
                case "meetingLocked":
                    JSONObject lock = new JSONObject(values);
                    l.onMeetingLocked(lock.getString("roomNumber"), lock.getBoolean("locked"));
                    return;
                case "caption":
                    JSONObject c = new JSONObject(values);
                    l.onCaptionNotification(c.optString("messageId"), c.optString("name"), c.optString("v2"),
                            c.optString("pic"), c.optString("language"), c.optString("caption"), c.optString("status"),
                            c.optString("content"), c.optString("timestamp"));
                    return;
                default:
                    l.onIMNotification(callIndex, type, values);
            }
        } catch (Exception e) {
            L.w(TAG, "bad notification " + type + ": " + values);
        }
    }

    /** The current call's session (its state and reason), or null without a call. */
    public CallSession getCallSession() {
        return callModule == null ? null : callModule.getCallSession();
    }

    private static ConfRecordState toRecordState(Map<String, String> map) {
        ConfRecordState state = new ConfRecordState();
        String index = map.get(CallConst.KEY_CALL_INDEX);
        // A missing or empty index reads as 0.
        state.callIndex = TextUtils.isEmpty(index) ? 0 : Integer.parseInt(index);
        state.callUri = map.get(CallConst.KEY_REMOTE_URI);
        // Anything but "true" in any letter case, null included, reads as false.
        state.isRecordingOwner = Boolean.parseBoolean(map.get(CallConst.KEY_RECORD_IS_LOCAL));
        state.displayName = map.get(CallConst.KEY_DISPLAYNAME);
        String recordState = map.get(CallConst.KEY_RECORD_STATE);
        // The text must be the exact name of a RecordingState constant; null stays null.
        state.state = recordState == null ? null : RecordingState.valueOf(recordState);
        state.reason = map.get(CallConst.KEY_RECORD_REASON);
        return state;
    }

    private void onCallState(CallSession session) {
        NemoSDKListener.CallState state;
        switch (session.state()) {
            case "CALL_STATE_CONNECTED":
            // The waiting room counts as connected, both for the listener and for makeCall.
            case "CALL_STATE_WAITING":
                state = NemoSDKListener.CallState.CONNECTED;
                answerCall(session, true, null, null);
                break;
            case "CALL_STATE_DISCONNECTED":
                state = NemoSDKListener.CallState.DISCONNECTED;
                // A board (whiteboard or annotation) ends with the call.
                whiteBoardManager.reset();
                answerCall(session, false, session.getReason(), session.getReason());
                break;
            default:
                state = NemoSDKListener.CallState.CONNECTING;
                break;
        }
        NemoSDKListener l = listener;
        if (l != null) {
            l.onCallStateChange(state, session.getReason());
        }
    }

    /**
     * Answers the pending makeCall once, for a session of the number it joins. Several 3004
     * events carry the same session object, so a session already answered is skipped.
     */
    private void answerCall(CallSession session, boolean success, String code, String msg) {
        MakeCallResponse response = makeCallResponse;
        // && binds tighter than ||, so the session checks apply only to a session: null (3024)
        // answers whatever is waiting, while a session for another number, such as an incoming
        // call, is passed over.
        if (response == null || session != null
                && (session == answeredSession || !TextUtils.equals(session.getRemote(), makeCallNumber))) {
            return;
        }
        // Cleared before the callback runs, so one makeCall is answered at most once.
        makeCallResponse = null;
        // Remembered to pass over later 3004s carrying the same object; a null from 3024 is stored
        // too.
        answeredSession = session;
        if (success) {
            response.onCallSuccess();
        } else {
            response.onCallFail(code, msg);
        }
    }
}
