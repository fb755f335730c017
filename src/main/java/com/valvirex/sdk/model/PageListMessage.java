package com.valvirex.sdk.model;

import java.util.List;

/**
 * Whiteboard message type 7: the board's pages (p) and the index of the current one (c).
 */
public class PageListMessage extends BaseMessage {
    private List<Object> p;
    private int c;

    public PageListMessage() {
        super(7);
    }

    public List<Object> getP() {
        return p;
    }

    /**
     * Index into the list from getP(); a message without c reads as 0.
     */
    public int getC() {
        return c;
    }
}
