package stubs;

import com.sun.net.httpserver.HttpHandler;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the live-TV time server the launcher's clock follows (Configer.LIVE_TV_TIME_URL,
 * http://api.example/time, asked by DateHolder.syncServerTime; the name reaches 127.0.0.1 through
 * stubs/hosts, StubServers routes it here on port 80). It answers its own current time in
 * milliseconds since 1970, as the app's Time model reads it:
 *   GET /time   {"stime":MILLIS}; any other path 404
 * A test may move the server's clock by shiftMs.
 */
public class TimeServer {

    public static final String HOST = "api.example";

    /** Added to this machine's clock in the answers. */
    public static volatile long shiftMs;

    public static HttpHandler handler() {
        return ex -> {
            if (!"/time".equals(ex.getRequestURI().getPath())) {
                StubServers.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            long now = System.currentTimeMillis() + shiftMs;
            StubServers.send(ex, 200, "application/json",
                    ("{\"stime\":" + now + "}").getBytes(StandardCharsets.UTF_8));
        };
    }
}
