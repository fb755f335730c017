package com.valvirex.sdk.module.rest.model;

/**
 * Server config from the platform, stored as JSON under the "ServerConfig" key.
 */
public class ServerConfig {
    private String matrixApplicationServer;

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }
}
