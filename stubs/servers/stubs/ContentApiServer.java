package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the browser's content API (browser.api.example, and data.api.example for the
 * base data): recommended sites, boot screen, suggest-database version, the ini entries and the
 * ad switch, from the files of stubs/data/content. Every API request must carry a valid
 * signature (Authorization "EXAMPLE key signature" with the request's Date header, keys in
 * keys.properties); images/ and files/ are served as they are.
 */
public class ContentApiServer implements HttpHandler {

    public static final String[] HOSTS = {"browser.api.example", "data.api.example"};

    private static final int OK = 10000;

    private final File dir;
    private final Gson gson = new Gson();

    public ContentApiServer(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/images/") || path.startsWith("/files/")) {
            serveFile(exchange, path);
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!signatureValid(exchange, exchange.getRequestURI().getRawPath(), query)) {
            reply(exchange, 401, error(10401, "SIGNATURE MISMATCH"));
            return;
        }
        switch (path) {
            case "/api/v2/tv/site/hot":
                reply(exchange, 200, sites(host, query.get("browser_type")));
                break;
            case "/api/v2/tv/bootscreen/show":
                reply(exchange, 200, bootScreen(host));
                break;
            case "/api/v2/tv/file/detail":
                reply(exchange, 200, suggestDb(host));
                break;
            case "/api/v1/ini/tvluru":
                reply(exchange, 200, ini(query.get("type")));
                break;
            case "/basedata/get":
                reply(exchange, 200, baseData(query.get("code")));
                break;
            default:
                reply(exchange, 404, error(10404, "NOT FOUND"));
        }
    }

    /** Sites whose browser_types hold the asked type, by sequence; image names become URLs. */
    private JsonObject sites(String host, String browserType) throws IOException {
        JsonArray data = new JsonArray();
        List<JsonObject> sites = new ArrayList<>();
        for (JsonElement e : readJson("sites.json").getAsJsonArray()) {
            sites.add(e.getAsJsonObject());
        }
        sites.sort((a, b) -> a.get("sequence").getAsInt() - b.get("sequence").getAsInt());
        for (JsonObject site : sites) {
            if (browserType != null && site.has("browser_types")
                    && !site.getAsJsonArray("browser_types").toString().contains("\"" + browserType + "\"")) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", site.get("id").getAsInt());
            item.addProperty("url", site.get("url").getAsString());
            item.addProperty("fileName", site.get("title").getAsString());
            item.addProperty("image", "http://" + host + "/images/" + site.get("image").getAsString());
            item.addProperty("sequence", site.get("sequence").getAsInt());
            data.add(item);
        }
        return ok(data);
    }

    /** The boot screen of bootscreen.json, or 10404 BOOTSCREEN NOT FOUND when it names none. */
    private JsonObject bootScreen(String host) throws IOException {
        JsonObject boot = readJson("bootscreen.json").getAsJsonObject();
        if (!boot.has("image") || !new File(dir, "images/" + boot.get("image").getAsString()).exists()) {
            return error(10404, "BOOTSCREEN NOT FOUND");
        }
        JsonObject data = new JsonObject();
        data.addProperty("fileName", boot.get("image").getAsString());
        data.addProperty("image", "http://" + host + "/images/" + boot.get("image").getAsString());
        return ok(data);
    }

    /** The suggest database's version and where to fetch it. */
    private JsonObject suggestDb(String host) throws IOException {
        JsonObject db = readJson("suggest_db.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("version", db.get("version").getAsDouble());
        data.addProperty("url", "http://" + host + "/files/" + db.get("file").getAsString());
        return ok(data);
    }

    /** The ini entries of the asked type; an entry's file goes out Base64-encoded as content. */
    private JsonObject ini(String type) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement e : readJson("ini.json").getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            if (type != null && !type.equals(entry.get("type").getAsString())) {
                continue;
            }
            byte[] content = Files.readAllBytes(new File(dir, "files/" + entry.get("file").getAsString()).toPath());
            JsonObject item = new JsonObject();
            item.addProperty("fileName", entry.get("name").getAsString());
            item.addProperty("content", Base64.getEncoder().encodeToString(content));
            data.add(item);
        }
        return ok(data);
    }

    /** The base data rows of an app code (the ad switch), 10404 for an unknown code. */
    private JsonObject baseData(String code) throws IOException {
        JsonObject all = readJson("basedata.json").getAsJsonObject();
        if (code == null || !all.has(code)) {
            return error(10404, "CODE NOT FOUND");
        }
        return ok(all.get(code));
    }

    private boolean signatureValid(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("Date");
        if (auth == null || date == null) {
            return false;
        }
        String[] parts = auth.split(" ");
        if (parts.length != 3 || !"EXAMPLE".equals(parts[0])) {
            return false;
        }
        Properties keys = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "keys.properties")), StandardCharsets.UTF_8)) {
            keys.load(in);
        }
        String secret = keys.getProperty(parts[1]);
        if (secret == null) {
            return false;
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> p : query.entrySet()) {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(p.getKey()).append('=').append(p.getValue());
        }
        String toSign = exchange.getRequestMethod() + "\n" + path + "\n\n" + date + "\n" + params;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(parts[2]);
        } catch (Exception e) {
            return false;
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(dir, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : "application/octet-stream";
        StubServers.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new TreeMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(name, value);
        }
        return query;
    }

    private JsonElement readJson(String name) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", OK);
        reply.addProperty("errmsg", "OK");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int errno, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", errno);
        reply.addProperty("errmsg", message);
        return reply;
    }

    private void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        StubServers.send(exchange, status, "application/json; charset=utf-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
