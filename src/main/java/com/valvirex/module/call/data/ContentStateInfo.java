package com.valvirex.module.call.data;

/**
 * Content (screen share) state of a call: "CONTENT_STATE_IDLE", "CONTENT_STATE_RECEIVING" or
 * another engine state.
 */
public class ContentStateInfo {
    private final int callIndex;
    private final String state;

    public ContentStateInfo(int callIndex, String state) {
        this.callIndex = callIndex;
        this.state = state;
    }

    /**
     * The raw engine string; states other than the two named above can arrive, so compare against
     * the names rather than assume two values.
     */
    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ContentStateInfo{" +
                "callIndex=" + callIndex +
                ", state='" + state + '\'' +
                '}';
    }
}
