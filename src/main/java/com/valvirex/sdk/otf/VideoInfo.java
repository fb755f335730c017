package com.valvirex.sdk.otf;

/**
 * One video shown in the layout: whose it is, its size and what it carries.
 */
public class VideoInfo {
    private String remoteID;
    private int participantId;
    private boolean feccSupported;
    private int videoWidth;
    private int videoHeight;
    private boolean content;
    private boolean activeSpeaker;
    private boolean audioOnly;

    public String getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    /** Whether the participant's camera takes far-end control. */
    public boolean isFeccSupported() {
        return feccSupported;
    }

    public void setFeccSupported(boolean feccSupported) {
        this.feccSupported = feccSupported;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public boolean isContent() {
        return content;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    public boolean isActiveSpeaker() {
        return activeSpeaker;
    }

    public void setActiveSpeaker(boolean activeSpeaker) {
        this.activeSpeaker = activeSpeaker;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    @Override
    public String toString() {
        return "VideoInfo{remoteID='" + remoteID + "', participantId=" + participantId + ", fecc=" + feccSupported + ", " + videoWidth + "x" + videoHeight
                + ", content=" + content + ", activeSpeaker=" + activeSpeaker + ", audioOnly=" + audioOnly + '}';
    }
}
