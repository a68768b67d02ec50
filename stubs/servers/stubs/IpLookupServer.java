package stubs;

import com.sun.net.httpserver.HttpHandler;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the IP lookup service the launcher's UpdateService asks
 * (http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json; the name reaches 127.0.0.1
 * through stubs/hosts, StubServers routes it here on port 80). It answers the address the
 * request comes from, as the service sees it:
 *   GET /iplookup/iplookup.php?format=json   {"ret":1,"ip":"ADDRESS"}; any other path 404
 */
public class IpLookupServer {

    public static final String HOST = "int.dpool.sina.com.cn";

    public static HttpHandler handler() {
        return ex -> {
            if (!"/iplookup/iplookup.php".equals(ex.getRequestURI().getPath())) {
                StubServers.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            StubServers.send(ex, 200, "application/json",
                    ("{\"ret\":1,\"ip\":\"" + ip + "\"}").getBytes(StandardCharsets.UTF_8));
        };
    }
}
