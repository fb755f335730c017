package com.valvirex.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the meeting platform server (not rebuilt): a small HTTP server on 127.0.0.1 that
 * knows the enterprise auth ids, the accounts and the meetings with their passwords its creator
 * gives it. POST /api/login {userName, userId, auth} refuses an unknown auth or account and
 * otherwise returns the account's call number, a session key and serverConfig (this server as
 * matrixApplicationServer). GET /api/meeting?number=&password=&securityKey= is what the engine
 * stand-in asks before it lets a caller join. POST /api/feedback takes the user's feedback.
 * GET /api/whiteboard?board=&securityKey= gives the engine the url of a board on the platform's
 * whiteboard server, when it has one ({@link #setWhiteboard}).
 * The SDK finds it through Settings.privateCloudAddress ({@link #getAddress()}).
 */
public class PlatformServer {
    private final Set<String> auths = ConcurrentHashMap.newKeySet();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> meetings = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final Gson gson = new Gson();
    private volatile WhiteboardServer whiteboard;

    /**
     * @param port 0 for any free port
     */
    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/login", this::login);
        server.createContext("/api/meeting", this::meeting);
        server.createContext("/api/feedback", this::feedback);
        server.createContext("/api/whiteboard", this::whiteboard);
    }

    public PlatformServer addAuth(String auth) {
        auths.add(auth);
        return this;
    }

    /**
     * @param callNumber the number the platform gives this account's device
     */
    public PlatformServer addAccount(String userId, String callNumber) {
        accounts.put(userId, callNumber);
        return this;
    }

    public PlatformServer addMeeting(String number, String password) {
        meetings.put(number, password == null ? "" : password);
        return this;
    }

    /**
     * @param whiteboard the whiteboard server the platform offers, or null for none
     */
    public PlatformServer setWhiteboard(WhiteboardServer whiteboard) {
        this.whiteboard = whiteboard;
        return this;
    }

    public PlatformServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** host:port, for Settings.privateCloudAddress. */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void login(HttpExchange ex) throws IOException {
        Map<?, ?> req = gson.fromJson(read(ex), Map.class);
        String userId = req == null ? null : (String) req.get("userId");
        if (req == null || !auths.contains(String.valueOf(req.get("auth")))) {
            reply(ex, 403, error("unknown auth"));
            return;
        }
        if (userId == null || !accounts.containsKey(userId)) {
            reply(ex, 404, error("unknown account"));
            return;
        }
        String key = UUID.randomUUID().toString();
        sessions.add(key);
        Map<String, Object> serverConfig = new HashMap<>();
        serverConfig.put("matrixApplicationServer", getAddress());
        Map<String, Object> res = new HashMap<>();
        res.put("callNumber", accounts.get(userId));
        res.put("displayName", req.get("userName"));
        res.put("userId", Math.abs((long) userId.hashCode()));
        res.put("deviceId", Math.abs((long) accounts.get(userId).hashCode()));
        res.put("securityKey", key);
        res.put("serverConfig", serverConfig);
        reply(ex, 200, gson.toJson(res));
    }

    private void meeting(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String password = meetings.get(String.valueOf(q.get("number")));
        if (!sessions.contains(String.valueOf(q.get("securityKey")))) {
            reply(ex, 401, error("NOT_LOGGED_IN"));
        } else if (password == null) {
            reply(ex, 404, error("INVALID_NUMBER"));
        } else if (!password.equals(q.get("password") == null ? "" : q.get("password"))) {
            reply(ex, 403, error("INVALID_PASSWORD"));
        } else {
            reply(ex, 200, "{\"meetingId\":\"" + q.get("number") + "\"}");
        }
    }

    private void feedback(HttpExchange ex) throws IOException {
        read(ex);
        reply(ex, 200, "{}");
    }

    private void whiteboard(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        WhiteboardServer board = whiteboard;
        if (!sessions.contains(String.valueOf(q.get("securityKey")))) {
            reply(ex, 401, error("NOT_LOGGED_IN"));
        } else if (board == null) {
            reply(ex, 404, error("WHITEBOARD_UNAVAILABLE"));
        } else {
            reply(ex, 200, gson.toJson(Map.of("url", board.url(q.getOrDefault("board", "whiteboard")))));
        }
    }

    private static String error(String reason) {
        return "{\"reason\":\"" + reason + "\"}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
