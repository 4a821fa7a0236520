// Stand-in for the campaign server: answers the geofence fetch with the fences of a JSON file, records each
// hit, and keeps every request body it got. It listens on a free loopback port.
package campaignserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CampaignServer {

    public static final String FETCH_PATH = "v1/geoFences";
    public static final String HIT_PATH = "v1/geoFenceHit";

    private final String fencesInfo;
    private final Map<String, List<String>> requestBodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    /**
     * @param fencesFile a JSON array of fences, as the fetch's "fencesInfo"
     */
    public CampaignServer(Path fencesFile) throws IOException {
        fencesInfo = Files.readString(fencesFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    /**
     * The bodies received on [path] (FETCH_PATH or HIT_PATH), oldest first.
     */
    public List<String> getRequestBodies(String path) {
        return requestBodies.getOrDefault(path, List.of());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        if (FETCH_PATH.equals(path)) {
            reply = "{\"result\":\"OK\",\"fencesInfo\":" + fencesInfo + "}";
        } else if (HIT_PATH.equals(path)) {
            reply = "{\"result\":\"OK\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        requestBodies.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>()).add(body);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
