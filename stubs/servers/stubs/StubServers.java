package stubs;

import com.android.letv.browser.stubservers.StubHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the replacement servers of the outside hosts the app names, once per JVM, on 127.0.0.1
 * (the JVM hosts file stubs/hosts maps those names here), through StubHttp's per-port Host
 * router.
 */
public final class StubServers {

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
        try {
            ContentApiServer content = new ContentApiServer(new File(dataDir(), "content"));
            for (String host : ContentApiServer.HOSTS) {
                StubHttp.route(80, false, host, content);
            }
            HttpHandler filmLive = FilmLiveApiServer.handler(new File(dataDir(), "content"));
            for (String host : FilmLiveApiServer.HOSTS) {
                StubHttp.route(80, false, host, filmLive);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = true;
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
