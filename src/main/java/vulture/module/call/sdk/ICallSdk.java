/*
 * Declares the commands the app gives the call engine: placing, accepting, changing and ending
 * calls, muting media, DTMF and far-end camera control, recording, annotation, whiteboard and dual
 * streams, layout and roster requests, face detection, statistics and engine settings. Per-call
 * commands take a call index, while layout, roster, dual-stream, config and GPU methods take none.
 */
package vulture.module.call.sdk;

import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.MuteFlag;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;

import java.util.List;
import java.util.Map;

/**
 * The native call engine as CallModuleProcessor drives it. Calls are keyed by the index that
 * generateCallIndex hands out; the engine answers through CallSdkJniListener.
 */
public interface ICallSdk {

    void setLayoutConfig(String layoutMode);

    void setAudioFeature(int feature, int param1, int param2);

    int generateCallIndex();

    void startCall(int callIndex, String uri, String extUri, int callType, String displayNumber, String protocol,
                   String source, List<MuteFlag> muteFlags, boolean hasTicket, String eventId);

    void endCall(int callIndex, String reason);

    /**
     * Adds an endRecord flag to the two-argument form.
     */
    void endCall(int callIndex, String reason, boolean endRecord);

    /**
     * mode 0 is video, 1 audio only, 7 the waiting room.
     */
    void changeCallMode(int callIndex, int mode, boolean micMute, boolean videoMute);

    void acceptCall(int callIndex, String remoteUri, int callMode, boolean replace);

    void mute(int callIndex, String mediaType, boolean mute, String extra);

    void sendDtmf(int callIndex, String callId, String message);

    void farEndHardwareControl(int callIndex, FECCCommand command, int angle);

    /**
     * Gives the statistics as a typed NewStatisticsInfo, while getStatistics gives the same kind
     * of data as a loose key/value map.
     */
    NewStatisticsInfo getStatisticsInfo();

    Map<String, Object> getStatistics();

    /**
     * Merges the keys of a JSON object into the engine config.
     */
    void setConfig(String json);

    void setAudioConfig(String key, int value);

    void notifyNetworkChanged(android.util.NetworkState networkState);

    void notifyCallMsgReceived(String message);

    /**
     * Carries the same kind of notification as the String form, for a message that arrives as raw
     * bytes.
     */
    void notifyCallMsgReceived(byte[] message);

    void validateSocksProxy(String host, int port, String userName, String password);

    String getSigVersion();

    void faceDetect(int callIndex, boolean enable);

    void setLayoutForceTarget(int participantId);

    void setContentSupport(boolean enabled);

    void subscribeInOutReminder(boolean subscribe);

    void startRecording(int callIndex, String remoteUri, boolean audioOnly);

    void stopRecording(int callIndex, String remoteUri);

    void annotationStart(int callIndex);

    void annotationStop(int callIndex);

    void whiteboardStart(int callIndex);

    void whiteboardStop(int callIndex);

    void customLayout(CustomLayout customLayout);

    void setAudioEvent(String event);

    void setAudioPeakMeterEnabled(boolean enabled);

    void setEnableGPUs(GpuInfoResult gpuInfo);

    void getGpusInfo();

    /**
     * dualStreamStop takes the same mode, frame and maxbps as this method but no shareAudio flag.
     */
    void dualStreamStart(int mode, int frame, int maxbps, boolean shareAudio);

    void dualStreamStop(int mode, int frame, int maxbps);

    void subscribeRoster(List<String> participants);

    /**
     * Requests one slice of the roster by start and end index, unlike subscribeRoster, which names
     * participants.
     */
    void requestRoster(int startIndex, int endIndex);

    void setMicDataByAEEnabled(boolean enabled);

    /**
     * Each element is a boxed Integer, so an element can be null.
     */
    void setRequestCapability(Integer[] capabilities);
}
