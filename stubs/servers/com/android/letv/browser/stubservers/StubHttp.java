package com.android.letv.browser.stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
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
 * The loopback side of the stand-in servers: one server per port in this JVM (HTTPS with the
 * self-signed certificate of stubs/data/tls), handing each request to the stand-in registered for
 * its Host header. The hostnames the app names reach 127.0.0.1 through the JVM hosts file
 * stubs/hosts (surefire's argLine sets it and the trust store).
 */
public final class StubHttp {
    private static final Map<Integer, Map<String, HttpHandler>> ROUTES = new HashMap<>();

    private StubHttp() {
    }

    /** Serves host on port (https when secure) with handler; repeated calls for a host are no-ops. */
    public static synchronized void route(int port, boolean secure, String host, HttpHandler handler) throws IOException {
        Map<String, HttpHandler> hosts = ROUTES.get(port);
        if (hosts == null) {
            hosts = new ConcurrentHashMap<>();
            final Map<String, HttpHandler> table = hosts;
            InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
            HttpServer server = secure ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
            if (secure) {
                ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String name = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
                    HttpHandler target = table.get(name.replaceFirst(":\\d+$", ""));
                    if (target == null) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                    } else {
                        target.handle(exchange);
                    }
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            ROUTES.put(port, hosts);
        }
        if (!hosts.containsKey(host)) {
            hosts.put(host, handler);
        }
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream("stubs/data/tls/server.p12")) {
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
}
