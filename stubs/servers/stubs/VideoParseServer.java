package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the video-parse service and its companions that the video player calls:
 *   vpsea.flvcd.com             GET /parse-ios.php?url=PAGE&format=CODE&key=md5(PAGE + salt)
 *                                   the page's title, formats and play parts in the asked format
 *                                   (the page's default one for an empty or unknown code):
 *                                   {"source","title" (HTML-escaped),"formatList":"A|B","formatCodeList":"a|b",
 *                                    "format","total_duration" (ms, the parts' lengths added),"thumb",
 *                                    "V":[{"U":part url}],"TYPE":"DIRECT"}; a page not in the catalogue or a
 *                                   wrong key gets {"error":N,"code":..,"description":..}
 *                               GET /media/NAME, /thumbs/NAME   the part files and thumbnails
 *   p.video-cloud.example       GET /ad/call.php?url=PAGE   the pre-roll ad: always "no ad" (an error answer)
 *   browser.video-cloud.example GET /api/v2/tv/playurl/item?browser_type=N   the video-site list and the ad-type
 *                                   switches for that browser type {"data":[{url, visit_user_agent, ...}]}
 * All on port 80 (StubServers routes the names, stubs/hosts maps them to 127.0.0.1). Data in stubs/data/video:
 * catalogue.json (pages, their formats and part files), keys.properties (the key's salt), playurl.json,
 * media/ (PCM WAV parts; a part's length is read from its header), thumbs/.
 */
public class VideoParseServer {

    public static final String PARSE_HOST = "vpsea.flvcd.com";
    public static final String AD_HOST = "p.video-cloud.example";
    public static final String SITE_HOST = "browser.video-cloud.example";

    private final File dir;
    private final String salt;

    public VideoParseServer(File dir) throws IOException {
        this.dir = dir;
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "keys.properties"))) {
            keys.load(in);
        }
        salt = keys.getProperty("salt");
    }

    public HttpHandler parseApi() {
        return ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/parse-ios.php")) {
                Map<String, String> q = query(ex);
                json(ex, parse(ex.getRequestHeaders().getFirst("Host"), q.get("url"), q.get("format"), q.get("key")));
            } else if ((path.startsWith("/media/") || path.startsWith("/thumbs/")) && !path.contains("..")) {
                File f = new File(dir, path.substring(1));
                if (f.isFile()) {
                    StubServers.send(ex, 200, path.startsWith("/media/") ? "audio/wav" : "image/png",
                            Files.readAllBytes(f.toPath()));
                } else {
                    StubServers.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                StubServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    public HttpHandler adApi() {
        return ex -> json(ex, error(404, "NO_AD", "no ad for this page"));
    }

    public HttpHandler siteApi() {
        return ex -> {
            if (!ex.getRequestURI().getPath().equals("/api/v2/tv/playurl/item")) {
                StubServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = query(ex).get("browser_type");
            JsonArray data = new JsonArray();
            for (JsonElement e : read("playurl.json").getAsJsonArray()) {
                JsonObject site = e.getAsJsonObject().deepCopy();
                JsonElement types = site.remove("browser_types");
                if (type == null || types == null || types.toString().contains("\"" + type + "\"")) {
                    data.add(site);
                }
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            json(ex, body);
        };
    }

    private JsonObject parse(String host, String page, String format, String key) throws IOException {
        if (page == null || key == null || !key.equals(md5(page + salt))) {
            return error(403, "KEY_INVALID", "the request key does not match the url");
        }
        JsonObject video = null;
        for (JsonElement e : read("catalogue.json").getAsJsonObject().getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("page").getAsString().equals(page)) {
                video = e.getAsJsonObject();
            }
        }
        if (video == null) {
            return error(404, "NOT_SUPPORTED", "no video found on this page");
        }
        StringBuilder names = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        JsonObject chosen = null;
        JsonObject fallback = null;
        for (JsonElement e : video.getAsJsonArray("formats")) {
            JsonObject f = e.getAsJsonObject();
            names.append(names.length() == 0 ? "" : "|").append(f.get("name").getAsString());
            codes.append(codes.length() == 0 ? "" : "|").append(f.get("code").getAsString());
            if (f.get("code").getAsString().equals(format)) {
                chosen = f;
            }
            if (f.get("code").getAsString().equals(video.get("default_format").getAsString())) {
                fallback = f;
            }
        }
        if (chosen == null) {
            chosen = fallback;
        }
        JsonArray parts = new JsonArray();
        long total = 0;
        for (JsonElement p : chosen.getAsJsonArray("parts")) {
            total += wavMillis(new File(dir, "media/" + p.getAsString()));
            JsonObject part = new JsonObject();
            part.addProperty("U", "http://" + host + "/media/" + p.getAsString());
            parts.add(part);
        }
        JsonObject out = new JsonObject();
        out.addProperty("source", video.get("source").getAsString());
        out.addProperty("title", escapeHtml(video.get("title").getAsString()));
        out.addProperty("formatList", names.toString());
        out.addProperty("formatCodeList", codes.toString());
        out.addProperty("format", chosen.get("code").getAsString());
        out.addProperty("total_duration", total);
        out.addProperty("thumb", "http://" + host + "/thumbs/" + video.get("thumb").getAsString());
        out.add("V", parts);
        out.addProperty("TYPE", "DIRECT");
        return out;
    }

    /** A PCM WAV's length: the data chunk's size over the byte rate of its fmt chunk. */
    static long wavMillis(File wav) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.seek(12);
            long byteRate = 0;
            byte[] id = new byte[4];
            while (f.getFilePointer() + 8 <= f.length()) {
                f.readFully(id);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(f.readInt()));
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("fmt ")) {
                    f.skipBytes(8);
                    byteRate = Integer.toUnsignedLong(Integer.reverseBytes(f.readInt()));
                    f.seek(f.getFilePointer() + size - 12);
                } else if (chunk.equals("data")) {
                    return byteRate == 0 ? 0 : size * 1000 / byteRate;
                } else {
                    f.seek(f.getFilePointer() + size + (size & 1));
                }
            }
        }
        throw new IOException("no data chunk in " + wav);
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject error(int errno, String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", errno);
        o.addProperty("code", code);
        o.addProperty("description", description);
        return o;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement read(String name) throws IOException {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(new File(dir, name)),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        StubServers.send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
