package com.valvirex.module.call.model;

/**
 * The engine replaced the call at oldCallIndex with the call at callIndex, to remoteUri.
 */
public class CallReplaceEvent {
    /**
     * Public and not final: whoever receives the event can change these, and toString shows the
     * values at the time it runs.
     */
    public int oldCallIndex;
    public int callIndex;
    public String remoteUri;

    public CallReplaceEvent(int oldCallIndex, int callIndex, String remoteUri) {
        this.oldCallIndex = oldCallIndex;
        this.callIndex = callIndex;
        this.remoteUri = remoteUri;
    }

    @Override
    public String toString() {
        return "CallReplaceEvent{" +
                "oldCallIndex=" + oldCallIndex +
                ", callIndex=" + callIndex +
                ", remoteUri='" + remoteUri + '\'' +
                '}';
    }
}
