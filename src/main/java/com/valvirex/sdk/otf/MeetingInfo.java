package com.valvirex.sdk.otf;

/**
 * Plain public fields identifying a meeting and the call tied to it.
 */
public class MeetingInfo {

    public String meetingId;
    public int callIndex;
    public int callMode;
    public String meetingNumber;

}
