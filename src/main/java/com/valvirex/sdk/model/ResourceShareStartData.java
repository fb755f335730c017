package com.valvirex.sdk.model;

/**
 * The engine's whiteboardData: action "start" or "stop", and the websocket url of the board.
 */
public class ResourceShareStartData {
    private String action;
    private String url;

    /**
     * "start" or "stop"; null when the data has no action, since only deserialization sets these
     * fields.
     */
    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ResourceShareStartData{" +
                "action='" + action + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
