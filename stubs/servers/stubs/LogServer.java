package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the browser's usage-log host (LogPostExecutor's log.vendor.example/api, and
 * log.partner.example/api on CIBN devices): accepts the JSON reports POSTed to
 * /api/log/browser/KIND (startup, heartbeat, link, nav, baidu, baiduvideo, playvideo) and keeps
 * them in arrival order. A body that is not a JSON object is refused (400), another method 405,
 * another path 404.
 */
public final class LogServer implements HttpHandler {
    private static final String PREFIX = "/api/log/browser/";

    /** One kept report: its kind (the last path segment) and its JSON. */
    public static final class Report {
        public final String kind;
        public final JSONObject json;

        Report(String kind, JSONObject json) {
            this.kind = kind;
            this.json = json;
        }
    }

    /** The reports accepted so far, oldest first. */
    public static final List<Report> REPORTS = new CopyOnWriteArrayList<>();

    private LogServer() {
    }

    /** Serves both log hosts on port 80. */
    public static void start() throws IOException {
        LogServer server = new LogServer();
        StubServers.route(80, false, "log.vendor.example", server);
        StubServers.route(80, false, "log.partner.example", server);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String kind = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (kind.isEmpty() || kind.contains("/")) {
            StubServers.send(exchange, 404, "text/plain", "no such log".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(read(exchange.getRequestBody()));
        } catch (JSONException e) {
            StubServers.send(exchange, 400, "text/plain", "not a JSON object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        REPORTS.add(new Report(kind, json));
        StubServers.send(exchange, 200, "application/json; charset=utf-8",
                "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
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
}
