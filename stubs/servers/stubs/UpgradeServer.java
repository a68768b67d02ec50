package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the app's update server that UpgradeAbility asks at
 * http://upgrade.browser.example/api/v2/tv/upgrade/check (the name reaches 127.0.0.1 through
 * stubs/hosts; StubServers routes it here on port 80).
 *
 * It compares the asking app with the release described in stubs/data/upgrade/release.json
 * (package, version_code, version, min_version_code, note, apk):
 *   GET /api/v2/tv/upgrade/check?package=P&version_code=N&version=V
 *       {"errno":0,"data":{"command":C,"version","note","url"}} where C is 0 when N is not below the
 *       release's version_code, 2 (forced) when N is below min_version_code, else 1; an unknown
 *       package gets {"errno":10404}
 *   GET /files/NAME   the release's APK file (stubs/data/upgrade/NAME)
 */
public class UpgradeServer {

    public static final String[] HOSTS = {"upgrade.browser.example"};

    private final File dir;

    public UpgradeServer(File dir) {
        this.dir = dir;
    }

    public HttpHandler handler() {
        return ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/v2/tv/upgrade/check")) {
                check(ex);
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else {
                StubServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private void check(HttpExchange ex) throws IOException {
        JsonObject release = JsonParser.parseString(new String(Files.readAllBytes(
                new File(dir, "release.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        URI uri = ex.getRequestURI();
        JsonObject answer = new JsonObject();
        if (!release.get("package").getAsString().equals(query(uri, "package"))) {
            answer.addProperty("errno", 10404);
            answer.addProperty("errmsg", "unknown package");
        } else {
            int versionCode;
            try {
                versionCode = Integer.parseInt(query(uri, "version_code"));
            } catch (NumberFormatException e) {
                StubServers.send(ex, 400, "text/plain", "version_code missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int command = 0;
            if (versionCode < release.get("version_code").getAsInt()) {
                command = versionCode < release.get("min_version_code").getAsInt() ? 2 : 1;
            }
            JsonObject data = new JsonObject();
            data.addProperty("command", command);
            if (command != 0) {
                data.addProperty("version", release.get("version").getAsString());
                data.addProperty("note", release.get("note").getAsString());
                data.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/"
                        + release.get("apk").getAsString());
            }
            answer.addProperty("errno", 0);
            answer.add("data", data);
        }
        StubServers.send(ex, 200, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File file = new File(dir, name);
        if (name.contains("/") || !file.isFile() || name.endsWith(".json")) {
            StubServers.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServers.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    private static String query(URI uri, String name) throws IOException {
        String q = uri.getRawQuery();
        if (q == null) {
            return null;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
