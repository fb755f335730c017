/*
 * Holds the state of one call: index, remote and direction are fixed at construction, while the
 * state string, mode, mute flags, meeting data and participants change through setters. isOutgoing
 * and isIncoming derive from direction and the state string together.
 */
package com.valvirex.module.call.data;

import java.util.HashSet;
import java.util.Set;

public class CallSession {

    public final int callIndex;
    private String mState;
    public final String remote;
    private int callMode;
    /**
     * participants() returns this very set, so callers add and remove on it directly; HashSet
     * judges duplicates by Participant's equals and hashCode.
     */
    private final Set<Participant> mParticipants;
    private boolean isAccepted;
    public final int direction;
    private String mMeetingId;
    private boolean mMicMute;
    private boolean mVideoMute;
    /**
     * Starts as an empty string, unlike meetingId, reason and scheduledEventId, which start null.
     */
    private String vcNumber="";

    /**
     * Holds -1 until setReplaceCallIndex is called.
     */
    private int replaceCallIndex;
    private String mReason;
    private String scheduledEventId;
    private boolean meetingHost;

    public CallSession(int callIndex, String remote, int direction, int callMode, String state) {
        this.isAccepted= false;
        this.callIndex = callIndex;
        this.remote = remote;
        this.direction = direction;
        this.callMode = callMode;
        this.mState = state;
        mParticipants = new HashSet<>();
        replaceCallIndex = -1;
    }

    public void setState(String state){
        this.mState = state;
    }

    public String state(){
        return this.mState;
    }

    public int callMode(){
        return this.callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }
    public void setMeetingId(String meetingId){
        this.mMeetingId = meetingId;
    }

    public String meetingId(){
        return this.mMeetingId;
    }

    public void setAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public Set<Participant> participants(){
        return this.mParticipants;
    }

    /**
     * Example: direction 0 with a null state or any string other than the three listed gives true,
     * and with CALL_STATE_CONNECTED gives false; a direction other than 0 or 1 makes both this and
     * isIncoming false.
     */
    public boolean isOutgoing() {
        return direction == 0
               && !("CALL_STATE_CONNECTED".equals(mState)
               || "CALL_STATE_IDLE".equals(mState)
               || "CALL_STATE_DISCONNECTED".equals(mState));
    }
    public boolean isIncoming() {

        return direction == 1
                && !("CALL_STATE_CONNECTED".equals(mState)
                || "CALL_STATE_IDLE".equals(mState)
                || "CALL_STATE_DISCONNECTED".equals(mState));

    }

    public boolean isMicMute() {
        return mMicMute;
    }

    /**
     * Flips the flag and returns the new value, so false becomes true and true is returned.
     */
    public boolean switchMicMute() {
        mMicMute = !mMicMute;
        return mMicMute;
    }

    public void setMicMute(boolean micMute) {
        this.mMicMute = micMute;
    }

    public boolean isVideoMute() {
        return mVideoMute;
    }

    public boolean switchVideoMute() {
        mVideoMute = !mVideoMute;
        return mVideoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.mVideoMute = videoMute;
    }

    public String getVcNumber() {
        return vcNumber;
    }

    public void setVcNumber(String vcNumber) {
        this.vcNumber = vcNumber;
    }

    public void setReplaceCallIndex(int replaceCallIndex) {
        this.replaceCallIndex = replaceCallIndex;
    }

    public int getReplaceCallIndex() {
        return this.replaceCallIndex;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    public String getReason() {
        return this.mReason;
    }

    public String getRemote() {
        return remote;
    }

    public boolean isMeetingHost() {
        return meetingHost;
    }

    public void setMeetingHost(boolean meetingHost) {
        this.meetingHost = meetingHost;
    }

    public String getScheduledEventId() {
        return scheduledEventId;
    }

    public void setScheduledEventId(String scheduledEventId) {
        this.scheduledEventId = scheduledEventId;
    }

    @Override
    public String toString() {
        // Leaves out participants, mute flags and meeting fields.
        return "callIndex= " + callIndex + " callState= " + mState + " remote= " + remote +
                " callMode= " + callMode + " direction= " + direction + " reason= " + mReason;
    }
}
