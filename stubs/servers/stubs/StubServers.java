package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts the replacement servers of the outside hosts the app names, once per JVM, on 127.0.0.1
 * (the JVM hosts file stubs/hosts maps those names here). One HTTP server per port; each request
 * goes to the handler registered for its Host name.
 */
public final class StubServers {

    private static final Map<Integer, Map<String, HttpHandler>> handlers = new HashMap<>();
    private static boolean started;

    private StubServers() {
    }

    /**
     * The data folder: system property stubs.data, else stubs/data of the working directory.
     */
    public static File dataDir() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        ContentApiServer content = new ContentApiServer(new File(dataDir(), "content"));
        for (String host : ContentApiServer.HOSTS) {
            register(80, host, content);
        }
        try {
            HttpHandler filmLive = FilmLiveApiServer.handler(new File(dataDir(), "content"));
            for (String host : FilmLiveApiServer.HOSTS) {
                register(80, host, filmLive);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<Integer, Map<String, HttpHandler>> port : handlers.entrySet()) {
            listen(port.getKey(), port.getValue());
        }
        started = true;
    }

    private static void register(int port, String host, HttpHandler handler) {
        handlers.computeIfAbsent(port, p -> new HashMap<>()).put(host, handler);
    }

    private static void listen(int port, Map<String, HttpHandler> byHost) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.createContext("/", exchange -> {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null) {
                    host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
                }
                HttpHandler handler = byHost.get(host);
                try {
                    if (handler == null) {
                        send(exchange, 404, "text/plain", ("no server for host " + host).getBytes("UTF-8"));
                    } else {
                        handler.handle(exchange);
                    }
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-" + port);
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
