/*
 * Stand-in for the push server (not reachable here): a small HTTP server on loopback keeping, in
 * memory and per app key, the registered tokens (with their user ids and agreements), the users'
 * tags and the message events, and answering the API that the push SDK's PushApiClient speaks:
 *   POST   /appkeys/{appKey}/tokens                      register (JSON body; "oldToken" is replaced)
 *   GET    /appkeys/{appKey}/tokens?token=&pushType=     token info
 *   DELETE /appkeys/{appKey}/tokens?token=&pushType=     unregister
 *   GET | PUT (set) | POST (add)  /appkeys/{appKey}/uids/{uid}/tags   ({"tags": [...]} body)
 *   DELETE /appkeys/{appKey}/uids/{uid}/tags?tag=&tag=   remove
 *   POST   /appkeys/{appKey}/analytics/events            a RECEIVED or OPENED event
 * Every answer has {"header": {"isSuccessful", "resultCode", "resultMessage"}}; an unknown token or
 * user is HTTP 404 with result code 40401, a request without its token 400 with 40000.
 */
package com.cynovio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class PushServer {

    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Set<String>> tags = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private HttpServer server;

    public PushServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The record of a registered token (the fields of the token info), or null. */
    public synchronized JSONObject token(String appKey, String token) {
        return tokens.get(appKey + " " + token);
    }

    /** The events received, in order, each with its "appKey". */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(exchange);
            }
            status = 200;
        } catch (Failure failure) {
            status = failure.status;
            answer = header(false, failure.code, failure.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = header(false, 40000, e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException, Failure {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = decode(path[i]);
        }
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        if (path.length < 4 || !path[1].equals("appkeys")) {
            throw new Failure(404, 40400, "No such API");
        }
        String appKey = path[2];
        if (path.length == 4 && path[3].equals("tokens")) {
            return tokens(method, appKey, query, exchange);
        }
        if (path.length == 6 && path[3].equals("uids") && path[5].equals("tags")) {
            return tags(method, appKey, path[4], query, exchange);
        }
        if (path.length == 5 && path[3].equals("analytics") && path[4].equals("events") && method.equals("POST")) {
            events.add(body(exchange).put("appKey", appKey));
            return header(true, 0, "SUCCESS");
        }
        throw new Failure(404, 40400, "No such API");
    }

    private JSONObject tokens(String method, String appKey, Map<String, List<String>> query, HttpExchange exchange)
            throws IOException, JSONException, Failure {
        if (method.equals("POST")) {
            JSONObject request = body(exchange);
            String token = request.optString("token");
            if (token.isEmpty()) {
                throw new Failure(400, 40000, "No token");
            }
            JSONObject earlier = tokens.remove(appKey + " " + token);
            if (request.has("oldToken")) {
                tokens.remove(appKey + " " + request.getString("oldToken"));
            }
            JSONObject record = new JSONObject();
            for (String key : new String[]{"pushType", "token", "uid", "country", "language", "timezoneId",
                    "isNotificationAgreement", "isAdAgreement", "isNightAdAgreement", "deviceId"}) {
                record.putOpt(key, request.opt(key));
            }
            record.put("activatedDateTime", earlier != null ? earlier.getString("activatedDateTime") : now());
            tokens.put(appKey + " " + token, record);
            return header(true, 0, "SUCCESS").put("token", token);
        }
        String token = first(query, "token");
        JSONObject record = tokens.get(appKey + " " + token);
        if (record == null || !record.optString("pushType").equals(first(query, "pushType"))) {
            throw new Failure(404, 40401, "Token not found");
        }
        if (method.equals("GET")) {
            return header(true, 0, "SUCCESS").put("tokenInfo", record);
        }
        if (method.equals("DELETE")) {
            tokens.remove(appKey + " " + token);
            return header(true, 0, "SUCCESS").put("token", token);
        }
        throw new Failure(405, 40500, "Method not allowed");
    }

    private JSONObject tags(String method, String appKey, String uid, Map<String, List<String>> query,
                            HttpExchange exchange) throws IOException, JSONException, Failure {
        boolean known = false;
        for (Map.Entry<String, JSONObject> entry : tokens.entrySet()) {
            known |= entry.getKey().startsWith(appKey + " ") && uid.equals(entry.getValue().optString("uid"));
        }
        if (!known) {
            throw new Failure(404, 40401, "User not found");
        }
        Set<String> userTags = tags.computeIfAbsent(appKey + " " + uid, k -> new TreeSet<>());
        switch (method) {
            case "GET":
                return header(true, 0, "SUCCESS").put("tags", new JSONArray(userTags));
            case "PUT":
                userTags.clear();
                // fall through: a set is a clear and an add
            case "POST":
                JSONArray added = body(exchange).getJSONArray("tags");
                for (int i = 0; i < added.length(); i++) {
                    userTags.add(added.getString(i));
                }
                return header(true, 0, "SUCCESS");
            case "DELETE":
                List<String> removed = query.get("tag");
                if (removed != null) {
                    userTags.removeAll(removed);
                }
                return header(true, 0, "SUCCESS");
            default:
                throw new Failure(405, 40500, "Method not allowed");
        }
    }

    private static JSONObject header(boolean successful, int code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject()
                    .put("isSuccessful", successful).put("resultCode", code).put("resultMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    private static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.computeIfAbsent(decode(parts[0]), k -> new ArrayList<>()).add(parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values != null ? values.get(0) : null;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static final class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
