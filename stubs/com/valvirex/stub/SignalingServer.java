package com.valvirex.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the meeting platform's signalling server (not rebuilt): a websocket endpoint on
 * 127.0.0.1 (RFC 6455 handshake and text frames). The platform stand-in starts it and names it in
 * the login's serverConfig; {@link #send} pushes a signalling message to every connected client,
 * {@link #closeAll} closes their sockets, and the capability header of the last handshake is kept.
 */
public class SignalingServer {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile String capability;

    public SignalingServer() throws IOException {
        server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "SignalingServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** host:port */
    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The "capability" header the last client connected with. */
    public String getCapability() {
        return capability;
    }

    public int clientCount() {
        return clients.size();
    }

    public void send(String text) throws IOException {
        for (Socket s : clients) {
            frame(s, 0x1, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void closeAll() throws IOException {
        for (Socket s : clients) {
            frame(s, 0x8, new byte[]{0x03, (byte) 0xE8});
        }
    }

    public void stop() {
        try {
            server.close();
            for (Socket s : clients) s.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "SignalingServer client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int i = line.indexOf(':');
                if (i < 0) continue;
                String name = line.substring(0, i).trim();
                if (name.equalsIgnoreCase("Sec-WebSocket-Key")) key = line.substring(i + 1).trim();
                if (name.equalsIgnoreCase("capability")) capability = line.substring(i + 1).trim();
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.UTF_8)));
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            clients.add(socket);
            // Client frames: answer pings and a close; other messages carry nothing for this server.
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) break;
                long len = b1 & 0x7F;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                }
                byte[] mask = in.readNBytes((b1 & 0x80) != 0 ? 4 : 0);
                byte[] payload = in.readNBytes((int) len);
                for (int i = 0; mask.length == 4 && i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0F;
                if (opcode == 0x9) frame(socket, 0xA, payload);
                if (opcode == 0x8) {
                    frame(socket, 0x8, payload);
                    break;
                }
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            clients.remove(s);
        }
    }

    private static synchronized void frame(Socket s, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        if (payload.length < 126) {
            f.write(payload.length);
        } else {
            f.write(126);
            f.write(payload.length >> 8);
            f.write(payload.length & 0xFF);
        }
        f.write(payload);
        s.getOutputStream().write(f.toByteArray());
        s.getOutputStream().flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }
}
