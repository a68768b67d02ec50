package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the ad-block filter-list servers the browser subscribes to (the hosts of
 * AdBlockHelper's subscription URLs and of the engine's recommended list). Serves the lists kept
 * under stubs/data/filters/HOST/PATH with their modification time; a missing list is a 404.
 */
public final class FilterListServer implements HttpHandler {
    private static final File ROOT = new File(StubServers.dataDir(), "filters");

    private FilterListServer() {
    }

    /** Starts it once per JVM. */
    public static void start() throws IOException {
        FilterListServer server = new FilterListServer();
        StubServers.route(80, false, "filters.example", server);
        StubServers.route(443, true, "easylist-downloads.galvovo.org", server);
        StubServers.route(443, true, "raw.githubusercontent.com", server);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        File list = new File(new File(ROOT, host), path);
        boolean inside = list.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inside || !list.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(list.toPath());
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(list.lastModified())));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
