package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the browser's content API (film and live lists) that FilmApi / LiveApi call at
 * http://browser.example/api/v2/tv/... (and Configer's http://browser.scloud.example/api/v2/tv/...).
 * Both names reach 127.0.0.1 through stubs/hosts; StubServers routes them here on port 80.
 *
 * It serves the catalogue stubs/data/content/catalogue.json:
 *   GET /api/v2/tv/video/hot            hot films in hot order                 {"errno":0,"data":[film..]}
 *   GET /api/v2/tv/video/album[?id=N]   the front album (lowest sequence) or N {"errno":0,"data":{album}}
 *   GET /api/v2/tv/video/item           films by category key                  {"errno":0,"data":{"movie":[..],..}}
 *   GET /api/v2/tv/live/hot?browser_type=N  lives offered to browser type N    {"errno":0,"data":[live..]}
 *   GET /posters/NAME                   the placeholder images of stubs/data/content/posters
 * Image names in the catalogue become URLs on the host the request was sent to.
 */
public class FilmLiveApiServer {

    public static final String[] HOSTS = {"browser.example", "browser.scloud.example"};

    private static File DATA;

    private static JsonObject catalogue;

    /** The handler of this API's paths over the catalogue of the given folder. */
    static synchronized HttpHandler handler(File dir) throws IOException {
        DATA = dir;
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/v2/tv/video/")) {
                handleVideo(ex);
            } else if (path.startsWith("/api/v2/tv/live/")) {
                handleLive(ex);
            } else if (path.startsWith("/posters/")) {
                handlePoster(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static void handleVideo(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/posters/";
        String path = ex.getRequestURI().getPath();
        JsonElement data;
        if (path.equals("/api/v2/tv/video/hot")) {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonElement e : catalogue.getAsJsonArray("films")) {
                if (e.getAsJsonObject().has("hot")) {
                    hot.add(e.getAsJsonObject());
                }
            }
            hot.sort(Comparator.comparingInt(f -> f.get("hot").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject f : hot) {
                JsonObject item = film(f, base);
                item.addProperty("sequence", f.get("hot").getAsInt());
                out.add(item);
            }
            data = out;
        } else if (path.equals("/api/v2/tv/video/item")) {
            JsonObject out = new JsonObject();
            for (JsonElement key : catalogue.getAsJsonArray("categories")) {
                List<JsonObject> films = new ArrayList<>();
                for (JsonElement e : catalogue.getAsJsonArray("films")) {
                    if (e.getAsJsonObject().get("category").equals(key)) {
                        films.add(e.getAsJsonObject());
                    }
                }
                films.sort(Comparator.comparingInt(f -> f.get("sequence").getAsInt()));
                JsonArray list = new JsonArray();
                for (JsonObject f : films) {
                    list.add(film(f, base));
                }
                out.add(key.getAsString(), list);
            }
            data = out;
        } else if (path.equals("/api/v2/tv/video/album")) {
            String id = query(ex.getRequestURI(), "id");
            JsonObject album = null;
            for (JsonElement e : catalogue.getAsJsonArray("albums")) {
                JsonObject a = e.getAsJsonObject();
                if (id != null ? a.get("id").getAsString().equals(id)
                        : album == null || a.get("sequence").getAsInt() < album.get("sequence").getAsInt()) {
                    album = a;
                }
            }
            if (album == null) {
                send(ex, 404, "text/plain", "no such album".getBytes(StandardCharsets.UTF_8));
                return;
            }
            data = album(album, base);
        } else {
            send(ex, 404, "text/plain", "unknown path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendData(ex, data);
    }

    private static void handleLive(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/api/v2/tv/live/hot")) {
            send(ex, 404, "text/plain", "unknown path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/posters/";
        String type = query(ex.getRequestURI(), "browser_type");
        List<JsonObject> lives = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("lives")) {
            JsonObject l = e.getAsJsonObject();
            boolean offered = type == null;
            for (JsonElement t : l.getAsJsonArray("browser_types")) {
                offered |= t.getAsString().equals(type);
            }
            if (offered) {
                lives.add(l);
            }
        }
        lives.sort(Comparator.comparingInt(l -> l.get("sequence").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject l : lives) {
            JsonObject item = new JsonObject();
            item.add("id", l.get("id"));
            item.add("sequence", l.get("sequence"));
            item.add("name", l.get("name"));
            item.add("url", l.get("url"));
            item.addProperty("image", base + l.get("image").getAsString());
            out.add(item);
        }
        sendData(ex, out);
    }

    private static void handlePoster(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/posters/".length());
        File file = new File(DATA, "posters/" + name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /** A film entry as the lists carry it: the category key becomes its number (movie = 1 .. child = 5). */
    private static JsonObject film(JsonObject f, String base) {
        JsonObject item = new JsonObject();
        item.add("id", f.get("id"));
        int category = 0;
        JsonArray keys = catalogue.getAsJsonArray("categories");
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equals(f.get("category"))) {
                category = i + 1;
            }
        }
        item.addProperty("category", category);
        item.add("sequence", f.get("sequence"));
        item.add("name", f.get("name"));
        item.add("url", f.get("url"));
        item.add("score", f.get("score"));
        item.addProperty("image", base + f.get("image").getAsString());
        return item;
    }

    private static JsonObject album(JsonObject a, String base) {
        JsonObject item = new JsonObject();
        item.add("id", a.get("id"));
        item.add("name", a.get("name"));
        item.add("description", a.get("description"));
        JsonObject image = new JsonObject();
        image.addProperty("feature", base + a.get("feature").getAsString());
        image.addProperty("background", base + a.get("background").getAsString());
        item.add("image", image);
        StringBuilder ids = new StringBuilder();
        JsonArray videos = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            ids.append(ids.length() == 0 ? "" : ",").append(v.get("id").getAsString());
            JsonObject video = new JsonObject();
            video.add("id", v.get("id"));
            video.add("name", v.get("name"));
            video.add("url", v.get("url"));
            video.add("score", v.get("score"));
            video.addProperty("image", base + v.get("image").getAsString());
            videos.add(video);
        }
        item.addProperty("videos_id", ids.toString());
        item.add("videos", videos);
        return item;
    }

    private static String query(URI uri, String name) {
        String q = uri.getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private static void sendData(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("errno", 0);
        body.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
