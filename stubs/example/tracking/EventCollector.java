/*
 * Stand-in for the ad tracker's event collector (https://tracking.example/events): a loopback HTTP
 * server that takes POST /events, records each body (one event's JSON) and answers 200. Point the
 * tracker at it with the manifest setting AdCore.EVENTS_URL = url().
 */
package example.tracking;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventCollector {

    private final HttpServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    private EventCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/events", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    events.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public static EventCollector start() throws IOException {
        return new EventCollector();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    /** The bodies received so far, oldest first. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }
}
