/*
 * Plain mutable record of a conference-management update for one call: the operation, the role,
 * chairman and renaming details, and which controls (mute, fecc, content, annotation, recording,
 * pictures, whiteboard) are disabled.
 */
package com.valvirex.sdk.model;

public class ConfMgmtState {
    public int callIndex;
    public String operation;
    public int confRole;

    /**
     * Boolean flags default to false, so a control counts as allowed until an update sets it.
     */
    public boolean muteIsDisabled;
    public boolean feccIsDisabled;

    public boolean contentIsDisabled;

    /* chairman URI */
    public String chairmanUri;

    public String uriReason;

    /* is mute speakers*/
    public String isMuteSpeaker;

    public String reName;

    /**
     * 是否允许标记
     */
    public boolean annotationIsDisabled;

    /**
     * 是否允许录制
     */
    public boolean recordIsDisabled;

    /**
     * 是否允许截屏
     */
    public boolean pictureIsDisabled;

    /**
     * 是否允许切换电子白板
     */
    public boolean whiteboardIsDisabled;

    @Override
    public String toString() {
        // Prints the fields up to reName; the annotation, record, picture and whiteboard flags do
        // not appear.
        return "ConfMgmtState{" +
                "callIndex=" + callIndex +
                ", operation='" + operation + '\'' +
                ", confRole=" + confRole +
                ", muteIsDisabled=" + muteIsDisabled +
                ", feccIsDisabled=" + feccIsDisabled +
                ", contentIsDisabled=" + contentIsDisabled +
                ", chairmanUri='" + chairmanUri + '\'' +
                ", uriReason='" + uriReason + '\'' +
                ", isMuteSpeaker='" + isMuteSpeaker + '\'' +
                ", reName='" + reName + '\'' +
                '}';
    }
}
