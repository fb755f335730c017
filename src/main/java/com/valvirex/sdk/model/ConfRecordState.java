/*
 * Plain mutable record of a recording update: which call it belongs to, whether this side owns the
 * recording, who records, the RecordingState and a failure reason.
 */
package com.valvirex.sdk.model;

import com.valvirex.sdk.otf.RecordingState;

public class ConfRecordState {
    /**
     * 操作所在头盔的接入索引
     */
    public int callIndex;
    /**
     * 操作所在头盔的接入号
     */
    public String callUri;
    /**
     * true表示是录制操作方，false表示不是录制方
     */
    public boolean isRecordingOwner;
    /**
     * 记录人的昵称
     */
    public String displayName;
    /**
     * 会议录制状态
     */
    public RecordingState state;
    /**
     * 录制失败的原因
     */
    public String reason;

    @Override
    public String toString() {
        // Every field appears here, so the string serves as a full log line for the update.
        return "ConfRecordState{" +
                "callIndex=" + callIndex +
                ", callUri='" + callUri + '\'' +
                ", isRecordingOwner=" + isRecordingOwner +
                ", displayName='" + displayName + '\'' +
                ", state=" + state +
                ", reason='" + reason + '\'' +
                '}';
    }
}
