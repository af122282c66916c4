/*
 * Stand-in for the chat plug-in's chat service: a loopback HTTP server that keeps the channel, the
 * user, the languages, the channel's profile schemas and the user's chats (sessions, last messages,
 * managers, bots, default bot) in memory (the user and the lists start empty), and
 * applies the fields of a user update to its user.
 * API: start(), url(), stop(); set(key, json) and get(key) for the data under these keys:
 * channel, user, languages, profileSchemas, userChats, sessions, messages, managers, bots, defaultBotId.
 */
package chatservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public final class ChatService {

    private final HttpServer server;
    private final JSONObject data = new JSONObject();

    private ChatService(HttpServer server) throws JSONException {
        this.server = server;
        for (String list : new String[]{"languages", "profileSchemas", "userChats", "sessions", "messages",
                "managers", "bots"}) {
            data.put(list, new JSONArray());
        }
        data.put("user", new JSONObject());
        server.createContext("/app/", this::handle);
        server.start();
    }

    public static ChatService start() throws IOException, JSONException {
        return new ChatService(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps a value given as JSON text under a key. */
    public synchronized ChatService set(String key, String json) throws JSONException {
        data.put(key, new JSONTokener(json).nextValue());
        return this;
    }

    public synchronized Object get(String key) {
        return data.opt(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        try {
            synchronized (this) {
                JSONObject channel = data.optJSONObject("channel");
                if (route.equals("GET /app/channel") && channel != null) {
                    answer.put("channel", channel);
                } else if (route.equals("GET /app/users/me")) {
                    answer.put("user", data.get("user"));
                } else if (route.equals("PUT /app/users/me")) {
                    JSONObject update = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8));
                    JSONObject user = data.getJSONObject("user");
                    for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        user.put(key, update.get(key));
                    }
                    answer.put("user", user);
                } else if (route.equals("GET /app/languages")) {
                    answer.put("languages", data.get("languages"));
                } else if (channel != null
                        && route.equals("GET /app/channels/" + channel.getString("id") + "/profile_schemas")) {
                    answer.put("profileSchemas", data.get("profileSchemas"));
                } else if (route.equals("GET /app/user_chats")) {
                    for (String key : new String[]{"userChats", "sessions", "messages", "managers", "bots",
                            "defaultBotId"}) {
                        answer.put(key, data.opt(key));
                    }
                } else {
                    answer = null;
                }
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
