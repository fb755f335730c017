package com.valvirex.ws;

import java.net.Socket;

/**
 * Owns the socket a {@link WebSocketConnection} opens: every byte the connection sends goes
 * through {@link #writeBytes(byte[])}.
 */
public interface SocketHandler {
    void onSocketCreated(Socket socket);

    void writeBytes(byte[] data);

    void onCloseFrame(int code, byte[] reasonBytes);

    void closeSocket();
}
