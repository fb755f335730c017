package com.valvirex.sdk.otf;

/**
 * Annotation type holding the string reason codes for the waiting room.
 */
public @interface WaitingRoomReason {

    // 会议室未开始
    String REASON_UN_START = "MEETING_ROOM_UN_START";
    // 等待进入会议
    String REASON_WAITING = "MEETING_ROOM_WAITING";

}
