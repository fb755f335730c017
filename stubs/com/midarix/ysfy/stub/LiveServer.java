/*
 * Stand-in for the app's live-service and upload server (BaseRequest's fixed address and the
 * page's uploadUrl / dicomUploadUrl), which can't be had: an in-process HTTP server on 127.0.0.1.
 * It answers in BaseRequest's JSON shape {isSuccess, msg, dtData}:
 *   POST /live-service/live/live/start and .../stop with the JSON {id, no, company} and a Bearer
 *     token: keeps each live (by id) started or stopped; starting a started one, or stopping a
 *     stopped one, fails;
 *   POST /upload/... (multipart form data, part "file"): stores the file and answers its name,
 *     size and path.
 * pointSettings() sets the system properties that the app reads (ysfy.liveService, ysfy.httpHST,
 * ysfy.httpJS, ysfy.USER_AGREEMENT, ysfy.USER_PRIVACY) to this server.
 */
package com.midarix.ysfy.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveServer {
    private final HttpServer server;
    private final File uploadDir;
    private final Map<String, String> lives = new ConcurrentHashMap<>();
    private final List<File> uploads = new CopyOnWriteArrayList<>();
    private final List<String> uploadPaths = new CopyOnWriteArrayList<>();

    public LiveServer() throws IOException {
        uploadDir = Files.createTempDirectory("live-server").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live-service/live/live/", this::live);
        server.createContext("/upload/", this::upload);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's settings at this server. */
    public LiveServer pointSettings() {
        System.setProperty("ysfy.liveService", baseUrl() + "live-service/");
        System.setProperty("ysfy.httpHST", baseUrl() + "hst/");
        System.setProperty("ysfy.httpJS", baseUrl() + "js/");
        System.setProperty("ysfy.USER_AGREEMENT", baseUrl() + "agreement.html");
        System.setProperty("ysfy.USER_PRIVACY", baseUrl() + "privacy.html");
        return this;
    }

    /** Whether the live with this id is started; null if it was never started or stopped. */
    public Boolean isLive(String id) {
        String state = lives.get(id);
        return state == null ? null : state.equals("start");
    }

    /** The stored uploads, oldest first. */
    public List<File> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The request path of each upload, oldest first. */
    public List<String> uploadPaths() {
        return new ArrayList<>(uploadPaths);
    }

    public void stop() {
        server.stop(0);
    }

    private void live(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/live-service/live/live/".length());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(ex.getRequestMethod()) || auth == null || !auth.startsWith("Bearer ")) {
            answer(ex, false, "unauthorized", null);
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer(ex, false, "bad request", null);
            return;
        }
        String id = body.optString("id", "");
        if (id.isEmpty() || !(action.equals("start") || action.equals("stop"))) {
            answer(ex, false, "bad request", null);
            return;
        }
        String previous = lives.get(id);
        if (action.equals(previous) || (action.equals("stop") && previous == null)) {
            answer(ex, false, action.equals("start") ? "live already started" : "live not started", null);
            return;
        }
        lives.put(id, action);
        answer(ex, true, action, json("id", id, "no", body.optString("no"), "state", action));
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || boundaryAt < 0) {
            answer(ex, false, "no file", null);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + type.substring(boundaryAt + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = 0;
        while ((start = indexOf(body, boundary, start)) >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, boundary, headEnd);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int fileNameAt = head.indexOf("filename=\"");
            if (head.contains("name=\"file\"") && fileNameAt >= 0) {
                String name = new File(head.substring(fileNameAt + 10, head.indexOf('"', fileNameAt + 10))).getName();
                File out = new File(uploadDir, uploads.size() + "-" + name);
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(body, headEnd + 4, next - 2 - (headEnd + 4));
                }
                uploads.add(out);
                uploadPaths.add(ex.getRequestURI().getPath());
                answer(ex, true, "ok", json("fileName", name, "size", out.length(),
                        "url", baseUrl() + "files/" + out.getName()));
                return;
            }
            start = next;
        }
        answer(ex, false, "no file", null);
    }

    private static void answer(HttpExchange ex, boolean ok, String msg, JSONObject data) throws IOException {
        JSONObject json = json("isSuccess", ok, "msg", msg, "dtData", data == null ? JSONObject.NULL : data);
        send(ex, 200, "application/json; charset=utf-8", json.toString());
    }

    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
