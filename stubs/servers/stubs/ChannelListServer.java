package stubs;

import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the channel-list server that com.renmetor.gems.ChannelCLService uploads the
 * channel lists to (ChannelCLService.apiUrl, http://channel-api.example:8586/api/cl; the name
 * reaches 127.0.0.1 through stubs/hosts, StubServers serves it on port 8586). It keeps the body
 * of each upload (the multipart form: the QAuth field, then per new list file its MD5 field and
 * the file) in arrival order:
 *   POST /api/cl   200 "ok"; another method 405, any other path 404
 */
public final class ChannelListServer {

    public static final String HOST = "channel-api.example";
    public static final int PORT = 8586;

    /** The upload bodies received so far, oldest first. */
    public static final List<String> UPLOADS = new CopyOnWriteArrayList<>();

    private ChannelListServer() {
    }

    public static HttpHandler handler() {
        return ex -> {
            if (!"/api/cl".equals(ex.getRequestURI().getPath())) {
                StubServers.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                StubServers.send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            UPLOADS.add(body.toString(StandardCharsets.UTF_8.name()));
            StubServers.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        };
    }
}
