/*
 * Lists the events the call engine reports back to the app: call state, incoming and conference
 * calls, conference management, video and audio stream requests and releases, layout, roster and
 * speaker changes, content, whiteboard, annotation and dual-stream state, recording, network
 * level, IM notices, GPU results, capabilities, and face and caption data. Each method is a
 * one-way notice with no return value. switchSpeakerOnMode and setSpeakerMute are phrased as
 * orders to the app rather than reports of a change.
 */
package vulture.module.call.sdk;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CdrEvent;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.model.CallReplaceEvent;
import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.otf.GpuInfoResult;

import java.util.ArrayList;
import java.util.Map;

/**
 * Callbacks of the native call engine. CallSdkJniListener delivers them on its handler's thread.
 */
public interface ICallSdkObserver {

    void onCallException(int callIndex, String[] transactions, String reason);

    void onCallStateChanged(int callIndex, String callStatus, String reason, String meetingId, String confNumber, String vcNumber, String vcJson);

    void onCallReplace(CallReplaceEvent callReplaceEvent);

    /**
     * doNotDisturb comes with the incoming call, so the handler can decide how to present it
     * without asking the engine again.
     */
    void onIncommingCall(int callIndex, CallInfo call, boolean doNotDisturb);

    void onConfCall(int callIndex, CallInfo call);

    /**
     * In MeetingLifeTest, a ("mute", true, "9002") state disables the local mic without making the
     * local user host, while ("chair", true, "9001") makes account 9001 host.
     */
    void onConfMgmtStateChanged(CallSdkJniListener.ConferenceMuteStateInput state);

    void onConfereeStateChanged(String confIdx, boolean state, String confNumber);

    void onCallEventReport(int callIndex, String event, String param);

    void onCDRReport(CdrEvent event);

    void onVideoStreamRequested(String streamId, int width, int height, float fps);

    void onVideoStreamReleased(String streamId);

    void onVideoStatusChange(int videoState);

    void onVideoStreamInfo(CallSdkJniListener.VideoStreamInfo videoStreamInfo);

    void onRecordStatusNotification(Map<String, String> message);

    void onRecordingStateChanged(Map<String, String> message);

    /**
     * The audio stream maps carry "sourceId" and "datasourceKey" (0 people, 2 content, others
     * extra).
     */
    void onAudioStreamRequested(Map<String, String> streamInfo);

    void onAudioStreamReleased(Map<String, String> streamInfo);

    void onAudioStreamReceived(Map<String, String> streamInfo);

    void onAudioStreamRemoved(Map<String, String> streamInfo);

    void onLayoutChanged(boolean layoutChanged, boolean isDualLayout, boolean isCapturing, int speakerId, ArrayList<SDKLayoutInfo> layoutInfo);

    void onRosterChanged(CallSdkJniListener.PostRosterInfo rosterInfo);

    void onSpeakersChanged(CallSdkJniListener.Speakers speakers);

    void onInOutReminder(CallSdkJniListener.InOutReminder inOutReminder);

    void onContentStateChanged(ContentStateInfo contentStateInfo);

    void onWhiteboardStateChanged(String json);

    void onAnnotationStateChanged(CallSdkJniListener.AnnotationStateChanged annotationStateChanged);

    /**
     * Unlike most per-call callbacks, the index comes last here.
     */
    void onDualStreamStateChanged(int state, int streamType, int streamStatus, String vcDualReason, int index);

    void onEventReport(String vcInfoJson);

    /**
     * MeetingTestBase sends level -1 through this callback as a marker that the engine thread has
     * finished earlier work.
     */
    void onNetworkIndicatorLevel(int level);

    /**
     * In MeetingLifeTest a "caption" notice carries JSON whose "content" field is itself a JSON
     * string with the text, fontRGB and fontSize.
     */
    void onIMNotification(int index, String type, String noticeValue);

    void onGPUInfoResult(GpuInfoResult gpuInfoResult);

    void onUpdateCapability(CallSdkJniListener.ReportMergeCaps reportMergeCaps);

    void switchSpeakerOnMode(boolean isSpeakerOn);

    void setSpeakerMute(boolean isMute);

    void onAiFaceRecv(String faceInfos);

    void onLocalFaceDetected(String faceInfos);

    void onAiCaptionInfo(AICaptionInfo aiCaptionInfo);
}
