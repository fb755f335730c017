package com.valvirex.module.call.data;

/**
 * One cell of the layout the engine reports through onLayoutChanged: whose video it is, the
 * source id it is rendered from, its size and state ("kLayoutStateObserving" while the
 * participant only watches).
 */
public class SDKLayoutInfo {
    private int participantId;
    private String remoteID;
    private String remoteName;
    private String dataSourceID;
    private String layoutVideoState;
    private int videoWidth;
    private int videoHeight;
    private boolean isContent;
    private boolean isActiveSpeaker;
    private boolean isAudioOnly;

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }

    public void setDataSourceID(String dataSourceID) {
        this.dataSourceID = dataSourceID;
    }

    public String getLayoutVideoState() {
        return layoutVideoState;
    }

    public void setLayoutVideoState(String layoutVideoState) {
        this.layoutVideoState = layoutVideoState;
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
        return isContent;
    }

    public void setContent(boolean content) {
        isContent = content;
    }

    public boolean isActiveSpeaker() {
        return isActiveSpeaker;
    }

    public void setActiveSpeaker(boolean activeSpeaker) {
        isActiveSpeaker = activeSpeaker;
    }

    public boolean isAudioOnly() {
        return isAudioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        isAudioOnly = audioOnly;
    }

    @Override
    public String toString() {
        return "SDKLayoutInfo{" +
                "participantId=" + participantId +
                ", remoteID='" + remoteID + '\'' +
                ", remoteName='" + remoteName + '\'' +
                ", dataSourceID='" + dataSourceID + '\'' +
                ", layoutVideoState='" + layoutVideoState + '\'' +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", isContent=" + isContent +
                ", isActiveSpeaker=" + isActiveSpeaker +
                ", isAudioOnly=" + isAudioOnly +
                '}';
    }
}
