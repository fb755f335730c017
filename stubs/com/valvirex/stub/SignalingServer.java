package com.valvirex.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the meeting platform's signalling server (not rebuilt): a websocket endpoint on
 * 127.0.0.1, served by OkHttp's MockWebServer. The platform stand-in starts it and names it in
 * the login's serverConfig; {@link #send} pushes a signalling message to every connected client,
 * {@link #closeAll} closes their sockets, and the capability header of the last handshake is kept.
 */
public class SignalingServer {
    private final MockWebServer server = new MockWebServer();
    private final Set<WebSocket> clients = ConcurrentHashMap.newKeySet();
    private volatile String capability;

    public SignalingServer() throws IOException {
        // Client messages carry nothing for this server; pings are answered by OkHttp.
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                clients.add(webSocket);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                clients.remove(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                clients.remove(webSocket);
            }
        };
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getHeader("capability") != null) capability = request.getHeader("capability");
                return new MockResponse().withWebSocketUpgrade(listener);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /** host:port */
    public String getAddress() {
        return "127.0.0.1:" + server.getPort();
    }

    /** The "capability" header the last client connected with. */
    public String getCapability() {
        return capability;
    }

    public int clientCount() {
        return clients.size();
    }

    public void send(String text) throws IOException {
        for (WebSocket s : clients) {
            s.send(text);
        }
    }

    public void closeAll() throws IOException {
        for (WebSocket s : clients) {
            s.close(1000, null);
        }
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }
}
