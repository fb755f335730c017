package com.valvirex.module.call.data;

/**
 * A call detail record the engine reports when a call ends; content is the record as JSON.
 */
public class CdrEvent {
    private final int callIndex;
    private final String content;

    public CdrEvent(int callIndex, String content) {
        this.callIndex = callIndex;
        this.content = content;
    }

    /**
     * callIndex ties the record to its call; toString prints the whole JSON, so a log of the event
     * holds the full record.
     */
    @Override
    public String toString() {
        return "CdrEvent{" +
                "callIndex=" + callIndex +
                ", content='" + content + '\'' +
                '}';
    }
}
