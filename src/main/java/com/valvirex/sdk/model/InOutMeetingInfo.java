package com.valvirex.sdk.model;

/**
 * One entry of an in/out reminder: who joined (isIn true) or left the meeting.
 */
public class InOutMeetingInfo {
    private final String displayName;
    /**
     * false means the person left; the entry holds only the display name, with no participant id.
     */
    private final boolean isIn;

    public InOutMeetingInfo(String displayName, boolean isIn) {
        this.displayName = displayName;
        this.isIn = isIn;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isIn() {
        return isIn;
    }

    @Override
    public String toString() {
        return "InOutMeetingInfo{" +
                "displayName='" + displayName + '\'' +
                ", isIn=" + isIn +
                '}';
    }
}
