package com.valvirex.sdk.otf;

import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.AIParam;
import com.valvirex.sdk.model.ConfMgmtState;
import com.valvirex.sdk.model.ConfRecordState;
import com.valvirex.sdk.model.InOutMeetingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Call state and engine events, set with {@link NemoSDK#setNemoSDKListener}. Every callback
 * arrives on the SDKObserver thread; a UI posts it to its main thread.
 */
public interface NemoSDKListener {

    enum CallState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    void onVideoStatusChange(int videoStatus);

    void onNetworkIndicatorLevel(int level);

    void onHowlingDetected(boolean beHowling);

    void onCallStateChange(CallState state, String reason);

    void onRosterChange(RosterWrapper rosterInfo);

    void onVideoDataSourceChange(List<VideoInfo> videoSourceList, boolean auto);

    void onDualStreamStateChange(NemoDualState state, String source, int contentType);

    /** A whiteboard (or the annotation board of a content share) is open, its socket connecting. */
    void onWhiteboardStart();

    /** The board has stopped or was refused; its socket is closed. */
    void onWhiteboardStop();

    /** A board message other than a line (clear, page list, open, annotation state). */
    void onWhiteboardMessage(String message);

    /** Lines drawn on the board by the others, batched. */
    void onWhiteboardMessages(ArrayList<String> messages);

    void onRecordStatusNotification(ConfRecordState confRecordState);

    void onInOutReminder(List<InOutMeetingInfo> inOutMeetingInfos);

    void onSpeakerChanged(List<Speaker> speakers);

    void onMeetingHostChanged(String account, boolean result);

    void onMeetingMuteQuery(String s, String valueStr);

    void onIMNotification(int participantId, String toCaller, String message);

    void onKickOut(int kickType, int reason);

    void onCaptionNotification(String messageId, String name, String v2, String pic, String language,
            String caption, String status, String content, String timestamp);

    void onAiCaption(AICaptionInfo info);

    void onAiFace(AIParam info, boolean hasFace);

    void onVideoStreamInfo(VideoStreamInfo info);

    void onMeetingLocked(String roomNumber, boolean locked);

    void onConfMgmtStateChanged(ConfMgmtState confOperatorBean);

    void onCallInvite(CallState state, int callMode, String meetingNumber, String meetingId);
}
