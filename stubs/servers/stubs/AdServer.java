package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the ad network's servers (registration, bidding, impression notices and
 * material review, release and test hosts). It keeps the boxes that register with a key and has
 * no ads to give: every bid is answered "no bid" (204), there are no materials to review, and a
 * notice names no impression it served.
 */
public final class AdServer implements HttpHandler {
    /** device path (prefix + id) -> registration JSON */
    public static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();
    /** bid requests answered, oldest first (JSON) */
    public static final List<String> BIDS = new CopyOnWriteArrayList<>();

    private AdServer() {
    }

    /** Starts it once per JVM. */
    public static void start() throws IOException {
        AdServer server = new AdServer();
        StubServers.route(80, false, "adserver.uuloop.com", server);
        StubServers.route(80, false, "test.adserver.uuloop.com", server);
        StubServers.route(80, false, "test.exchange.uuloop.com", server);
        StubServers.route(3002, false, "exchange.uuloop.com", server);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        if (path.startsWith("/api/uubox/") && "PUT".equals(method)) {
            String key = exchange.getRequestHeaders().getFirst("user-id");
            if (key == null || key.isEmpty()) {
                reply(exchange, 200, "{\"code\":1,\"message\":\"missing user-id\"}");
            } else {
                REGISTERED.put(path.substring("/api/uubox/".length()), body);
                reply(exchange, 200, "{\"code\":0,\"message\":\"registered\"}");
            }
        } else if (path.equals("/bid") && "POST".equals(method)) {
            BIDS.add(body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if (path.equals("/rtb/getMaterial")) {
            reply(exchange, 200, "{\"code\":0,\"data\":[]}");
        } else if (path.equals("/rtb/materialReview") || path.startsWith("/api/notice")) {
            reply(exchange, 200, "{\"code\":1,\"message\":\"unknown impression or material\"}");
        } else {
            reply(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
