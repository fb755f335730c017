/*
 * Gives each listener callback it overrides an empty body, so a subclass can override only the
 * events it cares about and inherit no-ops for the rest. None of the methods reads its arguments
 * or keeps state, so an override does not need to call super. Because the class is concrete, it
 * can also be used as a listener that ignores all of these events.
 */
package com.valvirex.sdk.otf;

import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.AIParam;
import com.valvirex.sdk.model.ConfMgmtState;
import com.valvirex.sdk.model.ConfRecordState;
import com.valvirex.sdk.model.InOutMeetingInfo;

import java.util.ArrayList;
import java.util.List;

public class SimpleNemoSDkListener implements NemoSDKListener {
    @Override
    public void onVideoStatusChange(int videoStatus) {

    }

    @Override
    public void onNetworkIndicatorLevel(int level) {

    }

    @Override
    public void onHowlingDetected(boolean beHowling) {

    }

    @Override
    public void onCallStateChange(CallState state, String reason) {

    }

    @Override
    public void onRosterChange(RosterWrapper rosterInfo) {

    }

    @Override
    public void onVideoDataSourceChange(List<VideoInfo> videoSourceList, boolean auto) {

    }

    @Override
    public void onDualStreamStateChange(NemoDualState state, String source, int contentType) {

    }

    @Override
    public void onWhiteboardStart() {
    }

    @Override
    public void onWhiteboardStop() {
    }

    @Override
    public void onWhiteboardMessage(String message) {
    }

    /**
     * Batch form of onWhiteboardMessage; both are empty here, so overriding one does not route
     * messages to the other.
     */
    @Override
    public void onWhiteboardMessages(ArrayList<String> messages) {
    }

    @Override
    public void onRecordStatusNotification(ConfRecordState confRecordState) {

    }

    @Override
    public void onInOutReminder(List<InOutMeetingInfo> inOutMeetingInfos) {

    }

    @Override
    public void onSpeakerChanged(List<Speaker> speakers) {

    }

    @Override
    public void onMeetingHostChanged(String account, boolean result) {

    }

    @Override
    public void onMeetingMuteQuery(String s, String valueStr) {

    }

    @Override
    public void onIMNotification(int participantId, String toCaller, String message) {

    }

    @Override
    public void onKickOut(int kickType, int reason) {

    }

    @Override
    public void onCaptionNotification(String messageId, String name, String v2, String pic, String language,
            String caption, String status, String content, String timestamp) {

    }

    @Override
    public void onAiCaption(AICaptionInfo info) {

    }

    @Override
    public void onAiFace(AIParam info, boolean hasFace) {

    }

    @Override
    public void onVideoStreamInfo(VideoStreamInfo info) {

    }

    @Override
    public void onMeetingLocked(String roomNumber, boolean locked) {

    }

    @Override
    public void onConfMgmtStateChanged(ConfMgmtState confOperatorBean) {

    }

    /**
     * Takes the call state type nested in NemoSDKListener, the same type that onCallStateChange
     * receives.
     */
    @Override
    public void onCallInvite(NemoSDKListener.CallState state, int callMode, String meetingNumber, String meetingId) {

    }
}
