package vulture.module.call.sdk;

import android.os.Handler;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CdrEvent;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.model.CallReplaceEvent;
import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.InOutMeetingInfo;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.sdk.otf.Speaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The bridge from the native engine to an ICallSdkObserver. It registers itself with CallSdkJni;
 * the engine calls its methods from its own threads, and each call is posted to the handler and
 * handed to the observer there. After release() nothing more is handed on, queued calls included.
 */
public class CallSdkJniListener implements ICallSdkObserver {

    private final Handler handler;
    private volatile ICallSdkObserver observer;

    public CallSdkJniListener(Handler handler, ICallSdkObserver observer) {
        this.handler = handler;
        this.observer = observer;
        CallSdkJni.setListener(this);
    }

    public void release() {
        CallSdkJni.setListener(null);
        observer = null;
    }

    private void post(Consumer<ICallSdkObserver> call) {
        handler.post(() -> {
            ICallSdkObserver o = observer;
            if (o != null) {
                call.accept(o);
            }
        });
    }

    @Override
    public void onCallException(int callIndex, String[] transactions, String reason) {
        post(o -> o.onCallException(callIndex, transactions, reason));
    }

    @Override
    public void onCallStateChanged(int callIndex, String callStatus, String reason, String meetingId, String confNumber, String vcNumber, String vcJson) {
        post(o -> o.onCallStateChanged(callIndex, callStatus, reason, meetingId, confNumber, vcNumber, vcJson));
    }

    @Override
    public void onCallReplace(CallReplaceEvent callReplaceEvent) {
        post(o -> o.onCallReplace(callReplaceEvent));
    }

    @Override
    public void onIncommingCall(int callIndex, CallInfo call, boolean doNotDisturb) {
        post(o -> o.onIncommingCall(callIndex, call, doNotDisturb));
    }

    @Override
    public void onConfCall(int callIndex, CallInfo call) {
        post(o -> o.onConfCall(callIndex, call));
    }

    @Override
    public void onConfMgmtStateChanged(CallSdkJniListener.ConferenceMuteStateInput state) {
        post(o -> o.onConfMgmtStateChanged(state));
    }

    @Override
    public void onConfereeStateChanged(String confIdx, boolean state, String confNumber) {
        post(o -> o.onConfereeStateChanged(confIdx, state, confNumber));
    }

    @Override
    public void onCallEventReport(int callIndex, String event, String param) {
        post(o -> o.onCallEventReport(callIndex, event, param));
    }

    @Override
    public void onCDRReport(CdrEvent event) {
        post(o -> o.onCDRReport(event));
    }

    @Override
    public void onVideoStreamRequested(String streamId, int width, int height, float fps) {
        post(o -> o.onVideoStreamRequested(streamId, width, height, fps));
    }

    @Override
    public void onVideoStreamReleased(String streamId) {
        post(o -> o.onVideoStreamReleased(streamId));
    }

    @Override
    public void onVideoStatusChange(int videoState) {
        post(o -> o.onVideoStatusChange(videoState));
    }

    @Override
    public void onVideoStreamInfo(CallSdkJniListener.VideoStreamInfo videoStreamInfo) {
        post(o -> o.onVideoStreamInfo(videoStreamInfo));
    }

    @Override
    public void onRecordStatusNotification(Map<String, String> message) {
        post(o -> o.onRecordStatusNotification(message));
    }

    @Override
    public void onRecordingStateChanged(Map<String, String> message) {
        post(o -> o.onRecordingStateChanged(message));
    }

    @Override
    public void onAudioStreamRequested(Map<String, String> streamInfo) {
        post(o -> o.onAudioStreamRequested(streamInfo));
    }

    @Override
    public void onAudioStreamReleased(Map<String, String> streamInfo) {
        post(o -> o.onAudioStreamReleased(streamInfo));
    }

    @Override
    public void onAudioStreamReceived(Map<String, String> streamInfo) {
        post(o -> o.onAudioStreamReceived(streamInfo));
    }

    @Override
    public void onAudioStreamRemoved(Map<String, String> streamInfo) {
        post(o -> o.onAudioStreamRemoved(streamInfo));
    }

    @Override
    public void onLayoutChanged(boolean layoutChanged, boolean isDualLayout, boolean isCapturing, int speakerId, ArrayList<SDKLayoutInfo> layoutInfo) {
        post(o -> o.onLayoutChanged(layoutChanged, isDualLayout, isCapturing, speakerId, layoutInfo));
    }

    @Override
    public void onRosterChanged(CallSdkJniListener.PostRosterInfo rosterInfo) {
        post(o -> o.onRosterChanged(rosterInfo));
    }

    @Override
    public void onSpeakersChanged(CallSdkJniListener.Speakers speakers) {
        post(o -> o.onSpeakersChanged(speakers));
    }

    @Override
    public void onInOutReminder(CallSdkJniListener.InOutReminder inOutReminder) {
        post(o -> o.onInOutReminder(inOutReminder));
    }

    @Override
    public void onContentStateChanged(ContentStateInfo contentStateInfo) {
        post(o -> o.onContentStateChanged(contentStateInfo));
    }

    @Override
    public void onWhiteboardStateChanged(String json) {
        post(o -> o.onWhiteboardStateChanged(json));
    }

    @Override
    public void onAnnotationStateChanged(CallSdkJniListener.AnnotationStateChanged annotationStateChanged) {
        post(o -> o.onAnnotationStateChanged(annotationStateChanged));
    }

    @Override
    public void onDualStreamStateChanged(int state, int streamType, int streamStatus, String vcDualReason, int index) {
        post(o -> o.onDualStreamStateChanged(state, streamType, streamStatus, vcDualReason, index));
    }

    @Override
    public void onEventReport(String vcInfoJson) {
        post(o -> o.onEventReport(vcInfoJson));
    }

    @Override
    public void onNetworkIndicatorLevel(int level) {
        post(o -> o.onNetworkIndicatorLevel(level));
    }

    @Override
    public void onIMNotification(int index, String type, String noticeValue) {
        post(o -> o.onIMNotification(index, type, noticeValue));
    }

    @Override
    public void onGPUInfoResult(GpuInfoResult gpuInfoResult) {
        post(o -> o.onGPUInfoResult(gpuInfoResult));
    }

    @Override
    public void onUpdateCapability(CallSdkJniListener.ReportMergeCaps reportMergeCaps) {
        post(o -> o.onUpdateCapability(reportMergeCaps));
    }

    @Override
    public void switchSpeakerOnMode(boolean isSpeakerOn) {
        post(o -> o.switchSpeakerOnMode(isSpeakerOn));
    }

    @Override
    public void setSpeakerMute(boolean isMute) {
        post(o -> o.setSpeakerMute(isMute));
    }

    @Override
    public void onAiFaceRecv(String faceInfos) {
        post(o -> o.onAiFaceRecv(faceInfos));
    }

    @Override
    public void onLocalFaceDetected(String faceInfos) {
        post(o -> o.onLocalFaceDetected(faceInfos));
    }

    @Override
    public void onAiCaptionInfo(AICaptionInfo aiCaptionInfo) {
        post(o -> o.onAiCaptionInfo(aiCaptionInfo));
    }

    /**
     * The roster of a meeting: how many take part, who shares content and who speaks (0: nobody).
     */
    public static class PostRosterInfo {
        private final int participantCount;
        private final int contentSenderPid;
        private final int activeSpeakerPid;

        public PostRosterInfo(int participantCount, int contentSenderPid, int activeSpeakerPid) {
            this.participantCount = participantCount;
            this.contentSenderPid = contentSenderPid;
            this.activeSpeakerPid = activeSpeakerPid;
        }

        public int getContentSenderPid() {
            return contentSenderPid;
        }

        public int getActiveSpeakerPid() {
            return activeSpeakerPid;
        }

        @Override
        public String toString() {
            return "PostRosterInfo{participantCount=" + participantCount + ", contentSenderPid=" + contentSenderPid
                    + ", activeSpeakerPid=" + activeSpeakerPid + '}';
        }
    }

    /**
     * A conference management change made by the chairman (e.g. operation "mute").
     */
    public static class ConferenceMuteStateInput {
        public final int callIndex;
        public final String operation;
        public final boolean muteIsDisabled;
        public final String chairmanUri;

        public ConferenceMuteStateInput(int callIndex, String operation, boolean muteIsDisabled, String chairmanUri) {
            this.callIndex = callIndex;
            this.operation = operation;
            this.muteIsDisabled = muteIsDisabled;
            this.chairmanUri = chairmanUri;
        }

        @Override
        public String toString() {
            return "ConferenceMuteStateInput{callIndex=" + callIndex + ", operation='" + operation + "', muteIsDisabled="
                    + muteIsDisabled + ", chairmanUri='" + chairmanUri + "'}";
        }
    }

    /**
     * Who joined or left the meeting since the last reminder.
     */
    public static class InOutReminder {
        public final List<InOutMeetingInfo> infos;

        public InOutReminder(List<InOutMeetingInfo> infos) {
            this.infos = infos;
        }

        @Override
        public String toString() {
            return "InOutReminder{infos=" + infos + '}';
        }
    }

    /**
     * The capabilities the meeting's participants have in common.
     */
    public static class ReportMergeCaps {
        public final List<Integer> capabilities;

        public ReportMergeCaps(List<Integer> capabilities) {
            this.capabilities = capabilities;
        }

        @Override
        public String toString() {
            return "ReportMergeCaps{capabilities=" + capabilities + '}';
        }
    }

    /**
     * The participants speaking now.
     */
    public static class Speakers {
        public final List<Speaker> speakers;

        public Speakers(List<Speaker> speakers) {
            this.speakers = speakers;
        }

        @Override
        public String toString() {
            return "Speakers{speakers=" + speakers + '}';
        }
    }

    /**
     * Annotation on a content share started ("start") or stopped ("stop") in a call.
     */
    public static class AnnotationStateChanged {
        public final int callIndex;
        public final String state;

        public AnnotationStateChanged(int callIndex, String state) {
            this.callIndex = callIndex;
            this.state = state;
        }

        @Override
        public String toString() {
            return "AnnotationStateChanged{callIndex=" + callIndex + ", state='" + state + "'}";
        }
    }

    /**
     * What a received video stream carries now.
     */
    public static class VideoStreamInfo {
        public final String sourceId;
        public final int width;
        public final int height;
        public final float frameRate;

        public VideoStreamInfo(String sourceId, int width, int height, float frameRate) {
            this.sourceId = sourceId;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        @Override
        public String toString() {
            return "VideoStreamInfo{sourceId='" + sourceId + "', width=" + width + ", height=" + height
                    + ", frameRate=" + frameRate + '}';
        }
    }
}
