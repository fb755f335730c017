package com.valvirex.stub;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the meeting platform's whiteboard server (not rebuilt): a websocket server on
 * 127.0.0.1. Each board is a path (/sharing/whiteboard, /sharing/annotation); the connections of a
 * board share its lines. JSON text messages, by "type": 1 a line (kept and relayed to the board's
 * other connections), 2 clear (lines dropped, relayed), 0 open (the board answers with it to all),
 * 6 sync (answered with the page list, type 7), 3 all lines (answered with every kept line),
 * anything else (9/10 annotation on/paused, 4 a receipt) is relayed. Pings are answered with pongs.
 * {@link #sendFromFarEnd} acts as a remote participant on a board; {@link #received()} is what the
 * clients sent.
 */
public class WhiteboardServer {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final Gson gson = new Gson();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> lines = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    /**
     * @param port 0 for any free port
     */
    public WhiteboardServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    public WhiteboardServer start() {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "WhiteboardServer peer");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "WhiteboardServer");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        closeConnections();
    }

    /** Drops every connection, as a server restart or a lost network would; the lines stay. */
    public void closeConnections() {
        for (Peer peer : peers) {
            peer.close();
        }
    }

    /**
     * The websocket url of a board; the query is there because the SDK appends "&uid=".
     */
    public String url(String board) {
        return "ws://127.0.0.1:" + server.getLocalPort() + "/sharing/" + board + "?board=" + board;
    }

    /** Every text message the clients sent, in order. */
    public List<String> received() {
        return received;
    }

    /** A message from a remote participant on the board, handled as one from a client. */
    public void sendFromFarEnd(String board, String message) {
        handle(null, "/sharing/" + board, message);
    }

    private void serve(Socket socket) {
        Peer peer = null;
        try {
            InputStream in = socket.getInputStream();
            String request = readHeaders(in);
            Matcher path = Pattern.compile("^GET (/[^? ]*)").matcher(request);
            Matcher key = Pattern.compile("Sec-WebSocket-Key: *(\\S+)", Pattern.CASE_INSENSITIVE).matcher(request);
            if (!path.find() || !key.find()) {
                socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                socket.close();
                return;
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1")
                    .digest((key.group(1) + ACCEPT_GUID).getBytes(StandardCharsets.ISO_8859_1));
            peer = new Peer(socket, path.group(1));
            peer.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            peers.add(peer);
            readFrames(peer, in);
        } catch (Exception e) {
            // the connection ends
        } finally {
            if (peer != null) {
                peers.remove(peer);
                peer.close();
            }
        }
    }

    private void readFrames(Peer peer, InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (true) {
            int b0 = readByte(in);
            int b1 = readByte(in);
            long length = b1 & 0x7F;
            if (length == 126) {
                length = (readByte(in) << 8) | readByte(in);
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | readByte(in);
                }
            }
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
            byte[] payload = in.readNBytes((int) length);
            if (payload.length < length) {
                throw new EOFException();
            }
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            switch (b0 & 0x0F) {
                case 0x1:
                    text.reset();
                case 0x0:
                    text.write(payload, 0, payload.length);
                    if ((b0 & 0x80) != 0) {
                        handle(peer, peer.board, new String(text.toByteArray(), StandardCharsets.UTF_8).trim());
                    }
                    break;
                case 0x9:
                    peer.send(0xA, payload);
                    break;
                case 0x8:
                    peer.send(0x8, payload);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * @param from the client that sent it, or null for the far end
     */
    private void handle(Peer from, String board, String message) {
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
                    if (from != null) from.sendText(line);
                }
                break;
            case 6:
                if (from != null) from.sendText("{\"type\":7,\"p\":[\"wb/0\"],\"c\":0}");
                break;
            default:
                sendToBoard(board, from, message);
                break;
        }
    }

    private void sendToBoard(String board, Peer except, String message) {
        for (Peer peer : peers) {
            if (peer != except && peer.board.equals(board)) {
                peer.sendText(message);
            }
        }
    }

    private static String readHeaders(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (!sb.toString().endsWith("\r\n\r\n")) {
            sb.append((char) readByte(in));
        }
        return sb.toString();
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static class Peer {
        final Socket socket;
        final String board;

        Peer(Socket socket, String board) {
            this.socket = socket;
            this.board = board;
        }

        void sendText(String message) {
            send(0x1, message.getBytes(StandardCharsets.UTF_8));
        }

        /** A server frame: final and unmasked. */
        void send(int opcode, byte[] payload) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length <= 0xFFFF) {
                frame.write(126);
                frame.write(payload.length >>> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >>> shift));
                }
            }
            frame.write(payload, 0, payload.length);
            write(frame.toByteArray());
        }

        synchronized void write(byte[] bytes) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
