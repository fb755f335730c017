package com.valvirex.sdk.model;

/**
 * Acknowledges a drawn line to the whiteboard server by its cid. Type 4 is not used by any other
 * message, so the server can tell receipts apart.
 */
public class ReceiptMessage extends BaseMessage {
    private String cid;

    /**
     * cid must be the one from the LineMessage being acknowledged, or the server can't match the
     * receipt to its line.
     */
    public ReceiptMessage(String cid) {
        super(4);
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    @Override
    public String toString() {
        return "ReceiptMessage{" +
                "type=" + getType() +
                ", cid='" + cid + '\'' +
                '}';
    }
}
