package com.valvirex.sdk.model;

/**
 * Whiteboard message type 0: opens the board at url, with its media type and properties (the
 * board size, e.g. "1280x720").
 */
public class WhiteBoardOpMessage extends BaseMessage {
    private String url;
    private int media;
    private String prop;

    public WhiteBoardOpMessage(String url, int media, String prop) {
        super(0);
        this.url = url;
        this.media = media;
        this.prop = prop;
    }

    public String getUrl() {
        return url;
    }

    public int getMedia() {
        return media;
    }

    /**
     * The board size as one string such as "1280x720"; this class keeps it unparsed and unchecked.
     */
    public String getProp() {
        return prop;
    }
}
