package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the replacement servers of the outside hosts the app names, once per JVM, on 127.0.0.1
 * (the JVM hosts file stubs/hosts maps those names here). One server per port (HTTPS with the
 * self-signed certificate of stubs/data/tls, which surefire's argLine trusts); each request goes
 * to the handler registered for its Host name.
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
                route(80, false, host, content);
            }
            HttpHandler filmLive = FilmLiveApiServer.handler(new File(dataDir(), "content"));
            for (String host : FilmLiveApiServer.HOSTS) {
                route(80, false, host, filmLive);
            }
            LiveTvServer live = new LiveTvServer(new File(dataDir(), "live"));
            route(80, false, LiveTvServer.CHANNEL_HOST, live.channelApi());
            route(80, false, LiveTvServer.LETV_HOST, live.letvApi());
            route(80, false, LiveTvServer.INTERACT_HOST, live.interactApi());
            route(80, false, IpLookupServer.HOST, IpLookupServer.handler());
            route(80, false, TimeServer.HOST, TimeServer.handler());
            route(ChannelListServer.PORT, false, ChannelListServer.HOST, ChannelListServer.handler());
            VideoParseServer video = new VideoParseServer(new File(dataDir(), "video"));
            route(80, false, VideoParseServer.PARSE_HOST, video.parseApi());
            route(80, false, VideoParseServer.AD_HOST, video.adApi());
            route(80, false, VideoParseServer.SITE_HOST, video.siteApi());
            FilterListServer.start();
            AdServer.start();
            SsoServer.start();
            LogServer.start();
            SyncServer.start();
            HttpHandler upgrade = new UpgradeServer(new File(dataDir(), "upgrade")).handler();
            for (String host : UpgradeServer.HOSTS) {
                route(80, false, host, upgrade);
            }
            FileServer.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub servers", e);
        }
        started = true;
    }

    /**
     * Serves host on port (https when secure) with handler. The port table is kept in the system
     * properties, so that the servers are shared by every class loader of the JVM (Robolectric
     * loads this class once per sandbox); the latest handler of a host serves it.
     */
    @SuppressWarnings("unchecked")
    public static void route(int port, boolean secure, String host, HttpHandler handler) throws IOException {
        synchronized (System.getProperties()) {
            Map<Integer, Map<String, HttpHandler>> routes =
                    (Map<Integer, Map<String, HttpHandler>>) System.getProperties().get("stubs.routes");
            if (routes == null) {
                routes = new HashMap<>();
                System.getProperties().put("stubs.routes", routes);
            }
            Map<String, HttpHandler> byHost = routes.get(port);
            if (byHost == null) {
                byHost = new ConcurrentHashMap<>();
                listen(port, secure, byHost);
                routes.put(port, byHost);
            }
            byHost.put(host, handler);
        }
    }

    private static void listen(int port, boolean secure, Map<String, HttpHandler> byHost) throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        HttpServer server = secure ? HttpsServer.create(address, 50) : HttpServer.create(address, 50);
        if (secure) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
        }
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
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(new File(dataDir(), "tls/server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubpass".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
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
