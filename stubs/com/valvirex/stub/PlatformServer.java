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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the meeting platform server (not rebuilt): a small HTTP server on 127.0.0.1 that
 * knows the enterprise auth ids, the accounts and the meetings with their passwords its creator
 * gives it. POST /api/login {userName, userId, auth} refuses an unknown auth or account and
 * otherwise returns the account's call number, a session key and serverConfig (this server as
 * matrixApplicationServer). GET /api/meeting?number=&password=&securityKey= is what the engine
 * stand-in asks before it lets a caller join; for a meeting marked with a waiting room it also
 * returns the waiting reason ("SIG:721" when the meeting has not started), and whether it reminds
 * its callers who joins and leaves. POST /api/feedback takes the user's feedback
 * {callNumber, comments, images (base64)} and keeps it. The questionnaires its creator adds are
 * served as the meeting's vote pages: GET /vote/{id} (also /answer/, /evaluation/) is a form of the
 * options; POSTing a choice keeps it and redirects to /vote/{id}/submitVote (submitAnswer,
 * submitEvaluation), the marker the meeting screen watches; GET /publish/{id} shows the counts with
 * a link to /publish/{id}/closePublishAnswer. Each page also closes through jalrovik.closeWeb().
 * It runs a {@link SignalingServer}, named in serverConfig as signalingServer.
 * GET /api/whiteboard?board=&securityKey= gives the engine the url of a board on the platform's
 * whiteboard server, when it has one ({@link #setWhiteboard}).
 * The SDK finds it through Settings.privateCloudAddress ({@link #getAddress()}).
 */
public class PlatformServer {
    private final Set<String> auths = ConcurrentHashMap.newKeySet();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> meetings = new ConcurrentHashMap<>();
    private final Map<String, String> waitingRooms = new ConcurrentHashMap<>();
    private final Set<String> reminders = ConcurrentHashMap.newKeySet();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<Map<?, ?>> feedback = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> questionnaires = new ConcurrentHashMap<>();
    private final Map<String, List<String>> answers = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final SignalingServer signaling = new SignalingServer();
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
        for (String kind : new String[]{"/vote/", "/answer/", "/evaluation/"}) {
            server.createContext(kind, this::questionnaire);
        }
        server.createContext("/publish/", this::publish);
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

    public PlatformServer addQuestionnaire(String id, String... options) {
        questionnaires.put(id, options);
        answers.put(id, new CopyOnWriteArrayList<>());
        return this;
    }

    /** The feedback received, each as sent. */
    public List<Map<?, ?>> getFeedback() {
        return feedback;
    }

    /** The choices submitted to a questionnaire. */
    public List<String> getAnswers(String id) {
        return answers.get(id);
    }

    /**
     * Callers of the meeting wait until the host admits them; reason "SIG:721" says the meeting has
     * not started, any other that it has a waiting room.
     */
    public PlatformServer setWaitingRoom(String number, String reason) {
        waitingRooms.put(number, reason);
        return this;
    }

    /** The meeting reminds its callers who joins and leaves (its inoutReminder property). */
    public PlatformServer setInOutReminder(String number) {
        reminders.add(number);
        return this;
    }

    public SignalingServer getSignaling() {
        return signaling;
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
        signaling.stop();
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
        serverConfig.put("signalingServer", signaling.getAddress());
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
            Map<String, Object> res = new HashMap<>();
            res.put("meetingId", q.get("number"));
            res.put("waitingReason", waitingRooms.get(q.get("number")));
            res.put("inoutReminder", reminders.contains(q.get("number")));
            reply(ex, 200, gson.toJson(res));
        }
    }

    private void feedback(HttpExchange ex) throws IOException {
        Map<?, ?> req = gson.fromJson(read(ex), Map.class);
        if (req == null) {
            reply(ex, 400, error("no feedback"));
            return;
        }
        feedback.add(req);
        reply(ex, 200, "{}");
    }

    /** /{kind}/{id}: the form; POST keeps the choice; /{kind}/{id}/{marker}: done. */
    private void questionnaire(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String kind = path[1];
        String id = path.length > 2 ? path[2] : "";
        String[] options = questionnaires.get(id);
        if (options == null) {
            page(ex, 404, "unknown questionnaire");
        } else if ("POST".equals(ex.getRequestMethod())) {
            String choice = query(read(ex)).get("choice");
            if (choice == null) {
                page(ex, 400, "no choice");
                return;
            }
            answers.get(id).add(choice);
            ex.getResponseHeaders().add("Location", "/" + kind + "/" + id + "/submit"
                    + Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
            ex.sendResponseHeaders(303, -1);
            ex.close();
        } else if (path.length > 3) {
            page(ex, 200, "submitted");
        } else {
            StringBuilder form = new StringBuilder("<form method=\"post\">");
            for (String option : options) {
                form.append("<p><label><input type=\"radio\" name=\"choice\" value=\"").append(option).append("\">")
                        .append(option).append("</label></p>");
            }
            page(ex, 200, form.append("<button type=\"submit\">submit</button></form>").toString());
        }
    }

    private void publish(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        List<String> received = path.length > 2 ? answers.get(path[2]) : null;
        if (received == null) {
            page(ex, 404, "unknown questionnaire");
            return;
        }
        StringBuilder counts = new StringBuilder();
        for (String option : questionnaires.get(path[2])) {
            counts.append("<p>").append(option).append(": ").append(Collections.frequency(received, option)).append("</p>");
        }
        page(ex, 200, counts.append("<a href=\"/publish/").append(path[2]).append("/closePublishAnswer\">close</a>").toString());
    }

    private static void page(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/html; charset=utf-8",
                "<html><body>" + body + "<p><button onclick=\"jalrovik.closeWeb()\">close</button></p></body></html>");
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
        send(ex, code, "application/json", body);
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
