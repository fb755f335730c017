package com.valvirex.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the meeting platform's whiteboard server (not rebuilt): a websocket server on
 * 127.0.0.1, served by OkHttp's MockWebServer. Each board is a path (/sharing/whiteboard,
 * /sharing/annotation); the connections of a board share its lines. JSON text messages, by "type":
 * 1 a line (kept and relayed to the board's other connections), 2 clear (lines dropped, relayed),
 * 0 open (the board answers with it to all), 6 sync (answered with the page list, type 7), 3 all
 * lines (answered with every kept line), anything else (9/10 annotation on/paused, 4 a receipt) is
 * relayed. Pings are answered with pongs. {@link #sendFromFarEnd} acts as a remote participant on a
 * board; {@link #received()} is what the clients sent.
 */
public class WhiteboardServer {
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    /** The open connections, each with its board. */
    private final Map<WebSocket, String> peers = new ConcurrentHashMap<>();
    private final Map<String, List<String>> lines = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    /**
     * @param port 0 for any free port
     */
    public WhiteboardServer(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String board = request.getPath().split("\\?")[0];
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        peers.put(webSocket, board);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        handle(webSocket, board, text.trim());
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(code, null);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        peers.remove(webSocket);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        peers.remove(webSocket);
                    }
                });
            }
        });
        server.start(InetAddress.getLoopbackAddress(), port);
    }

    public WhiteboardServer start() {
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Drops every connection, as a server restart or a lost network would; the lines stay. */
    public void closeConnections() {
        for (WebSocket peer : peers.keySet()) {
            peer.close(1001, null);
        }
    }

    /**
     * The websocket url of a board; the query is there because the SDK appends "&uid=".
     */
    public String url(String board) {
        return "ws://127.0.0.1:" + server.getPort() + "/sharing/" + board + "?board=" + board;
    }

    /** Every text message the clients sent, in order. */
    public List<String> received() {
        return received;
    }

    /** A message from a remote participant on the board, handled as one from a client. */
    public void sendFromFarEnd(String board, String message) {
        handle(null, "/sharing/" + board, message);
    }

    /**
     * @param from the client that sent it, or null for the far end
     */
    private void handle(WebSocket from, String board, String message) {
        if (from != null) {
            received.add(message);
        }
        Map<?, ?> json;
        try {
            json = gson.fromJson(message, Map.class);
        } catch (Exception e) {
            return;
        }
        int type = json != null && json.get("type") instanceof Number ? ((Number) json.get("type")).intValue() : -1;
        List<String> kept = lines.computeIfAbsent(board, b -> new CopyOnWriteArrayList<>());
        switch (type) {
            case 0:
                sendToBoard(board, null, message);
                break;
            case 1:
                kept.add(message);
                sendToBoard(board, from, message);
                break;
            case 2:
                kept.clear();
                sendToBoard(board, from, message);
                break;
            case 3:
                for (String line : new ArrayList<>(kept)) {
                    if (from != null) from.send(line);
                }
                break;
            case 6:
                if (from != null) from.send("{\"type\":7,\"p\":[\"wb/0\"],\"c\":0}");
                break;
            default:
                sendToBoard(board, from, message);
                break;
        }
    }

    private void sendToBoard(String board, WebSocket except, String message) {
        for (Map.Entry<WebSocket, String> peer : peers.entrySet()) {
            if (peer.getKey() != except && peer.getValue().equals(board)) {
                peer.getKey().send(message);
            }
        }
    }
}
