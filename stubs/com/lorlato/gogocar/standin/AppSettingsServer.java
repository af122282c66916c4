/*
 * Stand-in for the app-settings server and the Remote Config backend (not reachable here): a small
 * HTTP server on loopback serving the settings JSON it is given, raw at GET /api/appSettingInfo
 * (the settings API) and as the Remote Config parameters "carmoreAppSettingInfo" and
 * "dev_carmoreAppSettingInfo" at GET /remote-config ({"entries": {...}}). Any other path is 404.
 */
package com.lorlato.gogocar.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppSettingsServer {

    private final String settingsJson;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public AppSettingsServer(String settingsJson) {
        this.settingsJson = settingsJson;
    }

    public AppSettingsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Paths requested so far, in order. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String body = null;
        if (path.equals("/api/appSettingInfo")) {
            body = settingsJson;
        } else if (path.equals("/remote-config")) {
            JSONObject entries = new JSONObject();
            try {
                entries.put("carmoreAppSettingInfo", settingsJson).put("dev_carmoreAppSettingInfo", settingsJson);
                body = new JSONObject().put("entries", entries).toString();
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
