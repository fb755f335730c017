package com.valvirex.sdk.model;

/**
 * A whiteboard/annotation websocket message. Only its type is common to all of them; Gson reads
 * and writes it as {"type": n}.
 */
public class BaseMessage {
    private int type;

    /**
     * Subclasses pass their fixed type here: 0 opens a board, 4 is a receipt, 7 a page list;
     * LineMessage takes 1 or 2.
     */
    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "BaseMessage{" +
                "type=" + type +
                '}';
    }
}
