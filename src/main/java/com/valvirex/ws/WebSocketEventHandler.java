package com.valvirex.ws;

import java.net.InetAddress;

/**
 * Events of a {@link WebSocketConnection}, called on its reader thread.
 */
public interface WebSocketEventHandler {
    void onOpen(InetAddress localAddress);

    void onClosing(int statusCode, String reason);

    void onClose(int code, String reason);

    void onError(int code, String reason);

    void onPong();

    void onTextMessage(String message);
}
