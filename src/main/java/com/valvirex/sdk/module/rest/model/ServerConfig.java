package com.valvirex.sdk.module.rest.model;

/**
 * Server config from the platform, stored as JSON under the "ServerConfig" key.
 */
public class ServerConfig {
    private String matrixApplicationServer;
    /** host:port of the signalling websocket. */
    private String signalingServer;

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }

    public String getSignalingServer() {
        return signalingServer;
    }
}
