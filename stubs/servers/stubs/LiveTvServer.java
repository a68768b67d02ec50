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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the live-TV web APIs the channel manager and the channels call:
 *   api.iptv.example        GET /iptv/api/live/playlist/channellist?sourceId=2,5,7&clientId=N
 *                               the channels of those sources, in catalogue order   {"channellist":[..]}
 *                           GET /media/NAME[?QUERY]   the media files the streams and channel logos point at
 *                               (the query, the stream's own id and the player's parameters, is not read)
 *   api.live.example        GET /v1/playbill/wholeday/1014/ID[?date=yyyy-MM-dd]
 *                               the Letv playbill of channel ID for the day (today by default) {"rows":[..]}
 *   interact.scloud.example GET /api/v1/InteractProgram/tvBatchProgramList?aliasNames=A,B&source=2[&date=..]
 *                           GET /api/v1/InteractProgram/currentProgram?aliasNames=A,B&source=2[&timestamp=s]
 *                               signed requests: "Authorization: LETV key hmac" with the HMAC-SHA1 (secret of
 *                               the key) of "GET\npath\n\nDate\nsorted k=v joined by &"; any other request gets
 *                               401 {"errno":401,...}
 * All on port 80 (StubServers routes the names, stubs/hosts maps them to 127.0.0.1). Data in stubs/data/live:
 * channels.json (the channel list; relative stream URLs become URLs on the host asked), programs.json (a day's
 * schedule per channel ename, laid on yesterday, today and tomorrow; other days are empty), keys.properties (access key =
 * secret key), media/.
 */
public class LiveTvServer {

    public static final String CHANNEL_HOST = "api.iptv.example";
    public static final String LETV_HOST = "api.live.example";
    public static final String INTERACT_HOST = "interact.scloud.example";

    private final File dir;
    private final JsonObject channels;
    private final JsonObject programs;
    private final Properties keys = new Properties();

    LiveTvServer(File dir) throws IOException {
        this.dir = dir;
        channels = read("channels.json");
        programs = read("programs.json");
        try (InputStream in = new FileInputStream(new File(dir, "keys.properties"))) {
            keys.load(in);
        }
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    HttpHandler channelApi() {
        return ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/iptv/api/live/playlist/channellist")) {
                Map<String, String> q = query(ex);
                if (q.get("clientId") == null || q.get("sourceId") == null) {
                    json(ex, 400, "{\"error\":\"sourceId and clientId needed\"}");
                    return;
                }
                Set<String> sources = new HashSet<>(Arrays.asList(q.get("sourceId").split(",")));
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                JsonArray out = new JsonArray();
                for (JsonElement e : channels.getAsJsonArray("channellist")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    JsonObject channel = item.getAsJsonObject("channel");
                    if (!sources.contains(channel.get("sourceId").getAsString())) {
                        continue;
                    }
                    if (channel.has("watermarkUrl")) {
                        channel.addProperty("watermarkUrl", base + channel.get("watermarkUrl").getAsString());
                    }
                    for (JsonElement s : item.getAsJsonArray("stream")) {
                        JsonObject platform = s.getAsJsonObject().getAsJsonObject("platform");
                        platform.addProperty("tv", base + platform.get("tv").getAsString());
                    }
                    out.add(item);
                }
                JsonObject body = new JsonObject();
                body.add("channellist", out);
                json(ex, 200, body.toString());
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                File f = new File(dir, path.substring(1));
                if (f.isFile()) {
                    StubServers.send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(f.toPath()));
                } else {
                    StubServers.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                StubServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    HttpHandler letvApi() {
        return ex -> {
            String prefix = "/v1/playbill/wholeday/1014/";
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(prefix)) {
                StubServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String ename = enameBy("channelId", path.substring(prefix.length()));
            Date day = day(query(ex).get("date"));
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // the playbill's times are Beijing time
            JsonArray rows = new JsonArray();
            int i = 0;
            for (long[] p : schedule(ename, day)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(++i));
                row.addProperty("title", title(ename, (int) p[2]));
                row.addProperty("playTime", time.format(new Date(p[0])));
                row.addProperty("endTime", time.format(new Date(p[1])));
                row.addProperty("duration", String.valueOf((p[1] - p[0]) / 1000));
                rows.add(row);
            }
            JsonObject body = new JsonObject();
            body.add("rows", rows);
            json(ex, 200, body.toString());
        };
    }

    HttpHandler interactApi() {
        return ex -> {
            String path = ex.getRequestURI().getPath();
            boolean list = path.equals("/api/v1/InteractProgram/tvBatchProgramList");
            if (!list && !path.equals("/api/v1/InteractProgram/currentProgram")) {
                StubServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = query(ex);
            if (!signed(ex, path, q)) {
                json(ex, 401, "{\"errno\":401,\"errmsg\":\"bad signature\"}");
                return;
            }
            String names = q.get("aliasNames");
            JsonArray data = new JsonArray();
            long now = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) * 1000 : System.currentTimeMillis();
            for (String alias : names == null ? new String[0] : names.split(",")) {
                String ename = enameBy("channelName", alias);
                if (ename == null) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("aliasName", alias);
                entry.addProperty("channelId", ename);
                if (list) {
                    JsonArray programList = new JsonArray();
                    for (long[] p : schedule(ename, day(q.get("date")))) {
                        programList.add(interactProgram(ename, p));
                    }
                    entry.add("programList", programList);
                } else {
                    for (long[] p : schedule(ename, day(null))) {
                        if (p[0] <= now && now < p[1]) {
                            entry.add("current", interactProgram(ename, p));
                        }
                    }
                }
                data.add(entry);
            }
            JsonObject body = new JsonObject();
            body.addProperty("errno", 10000);
            body.addProperty("errmsg", "ok");
            body.add("data", data);
            json(ex, 200, body.toString());
        };
    }

    private JsonObject interactProgram(String ename, long[] p) {
        JsonObject program = new JsonObject();
        program.addProperty("beginTime", p[0] / 1000);
        program.addProperty("duration", (p[1] - p[0]) / 1000);
        program.addProperty("programName", title(ename, (int) p[2]));
        return program;
    }

    /**
     * True when the Authorization header names a known access key and carries the HMAC-SHA1 (its
     * secret) of the method, path, empty body digest, Date header and sorted parameters.
     */
    private boolean signed(HttpExchange ex, String path, Map<String, String> q) {
        String date = ex.getRequestHeaders().getFirst("Date");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (date == null || auth == null) {
            return false;
        }
        String[] parts = auth.split(" ");
        if (parts.length != 3 || !parts[0].equals("LETV") || keys.getProperty(parts[1]) == null) {
            return false;
        }
        TreeSet<String> params = new TreeSet<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            params.add(e.getKey() + "=" + e.getValue());
        }
        String toSign = ex.getRequestMethod() + "\n" + path + "\n\n" + date + "\n" + String.join("&", params);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keys.getProperty(parts[1]).getBytes(), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(toSign.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.US_ASCII),
                    parts[2].getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            return false;
        }
    }

    /** The ename of the catalogue channel whose field equals value, or null. */
    private String enameBy(String field, String value) {
        for (JsonElement e : channels.getAsJsonArray("channellist")) {
            JsonObject channel = e.getAsJsonObject().getAsJsonObject("channel");
            if (channel.has(field) && channel.get(field).getAsString().equals(value)) {
                return channel.get("channel_ename").getAsString();
            }
        }
        return null;
    }

    /**
     * The programs of the channel on the given day as {begin ms, end ms, index}: the day's
     * schedule for yesterday, today and tomorrow, none for other days or unknown channels.
     */
    private List<long[]> schedule(String ename, Date day) {
        List<long[]> out = new ArrayList<>();
        Calendar today = startOfDay(new Date());
        Calendar start = startOfDay(day);
        long days = Math.round((start.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        if (ename == null || !programs.has(ename) || days < -1 || days > 1) {
            return out;
        }
        JsonArray list = programs.getAsJsonArray(ename);
        for (int i = 0; i < list.size(); i++) {
            long begin = at(start, list.get(i).getAsJsonArray().get(0).getAsString());
            long end;
            if (i + 1 < list.size()) {
                end = at(start, list.get(i + 1).getAsJsonArray().get(0).getAsString());
            } else {
                Calendar next = (Calendar) start.clone();
                next.add(Calendar.DAY_OF_MONTH, 1);
                end = next.getTimeInMillis();
            }
            out.add(new long[] {begin, end, i});
        }
        return out;
    }

    private String title(String ename, int i) {
        return programs.getAsJsonArray(ename).get(i).getAsJsonArray().get(1).getAsString();
    }

    private static long at(Calendar day, String hhmm) {
        Calendar c = (Calendar) day.clone();
        String[] hm = hhmm.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        return c.getTimeInMillis();
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The day of a "yyyy-MM-dd" parameter; today when absent or unreadable. */
    private static Date day(String text) {
        if (text != null) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
            } catch (ParseException e) {
                // today
            }
        }
        return new Date();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
                q.put(name, eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "");
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        StubServers.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
