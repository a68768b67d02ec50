package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the browser's cloud-sync server (https://browser.sync.example/api/v2/tv/account/*)
 * that datasync.DataSyncManger talks to through com.le.data.sync. It keeps, per account, the
 * three modules (1 bookmarks, 2 history: lists of records keyed by url; 3 settings: one object) with
 * their versions, in files under target/stub-sync (system property stubs.sync.store), so data
 * uploaded in one run comes back down in another.
 * Every call must carry the signature common.utils.EncryptUtil makes: _ak, _time and
 * _sign = md5("_ak=" + ak + "&_time=" + time + secret), secret from stubs/data/sync/keys.properties;
 * else HTTP 401 {"errno":10401}. The request is the form field json; replies carry errno 10000,
 * or 10012 when the request names no account.
 * - TotalVersion {account}: {"TotalVersion":{"1":v,"2":v,"3":v}} (0 for a module never stored)
 * - ModuleDown {account,type}: {"DownRes":{"type","version","content"},"param":{...,"version"}}
 * - ModuleUp {account,type,content}: replaces the module; {"UpRes":1,"param":{"type","version"}}
 * - ModuleChange {account,content:{type:{version,operate:[{action,record}]}}}: a module whose
 *   version is older than the stored one is refused (12, the client downloads and merges), the
 *   others get their add/change/delete records applied (1);
 *   {"ChangeRes":{type:1|12},"param":{"content","version"}}
 * - ModuleDelete {account,type}: drops the module; {"DeleteRes":1,"param":{"type","version":0}}
 * A write stamps the changed modules with the account's next version number.
 */
public final class SyncServer implements HttpHandler {
    public static final String HOST = "browser.sync.example";
    private static final String PATH = "/api/v2/tv/account/";
    private static SyncServer instance;

    private final Properties keys = new Properties();

    /** Starts it once per class loader (keys: stubs/data/sync). */
    public static synchronized SyncServer start() throws IOException {
        if (instance == null) {
            SyncServer s = new SyncServer(new File(StubServers.dataDir(), "sync"));
            StubServers.route(443, true, HOST, s);
            instance = s;
        }
        return instance;
    }

    private SyncServer(File dataDir) throws IOException {
        try (InputStream in = new FileInputStream(new File(dataDir, "keys.properties"))) {
            keys.load(in);
        }
    }

    /** The stored content of one module of an account (null when none), as a client would get it. */
    public synchronized Object module(String account, String type) throws Exception {
        JSONObject m = load(account).optJSONObject(type);
        return m == null ? null : m.get("content");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(PATH)) {
                send(ex, 404, new JSONObject().put("errno", 10404));
                return;
            }
            if (!signed(query)) {
                send(ex, 401, new JSONObject().put("errno", 10401));
                return;
            }
            JSONObject req = new JSONObject(body.containsKey("json") ? body.get("json") : "{}");
            String account = req.optString("account", "");
            if (account.isEmpty() || "-1".equals(account)) {
                send(ex, 200, new JSONObject().put("errno", 10012));
                return;
            }
            JSONObject reply;
            switch (path.substring(PATH.length())) {
                case "TotalVersion": reply = totalVersion(account); break;
                case "ModuleDown": reply = down(account, req); break;
                case "ModuleUp": reply = up(account, req); break;
                case "ModuleChange": reply = change(account, req); break;
                case "ModuleDelete": reply = delete(account, req); break;
                default:
                    send(ex, 404, new JSONObject().put("errno", 10404));
                    return;
            }
            send(ex, 200, reply.put("errno", 10000));
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private boolean signed(Map<String, String> q) throws Exception {
        String ak = q.get("_ak");
        String secret = ak == null ? null : keys.getProperty(ak);
        if (secret == null || q.get("_time") == null || q.get("_sign") == null) {
            return false;
        }
        return md5("_ak=" + ak + "&_time=" + q.get("_time") + secret).equals(q.get("_sign"));
    }

    private JSONObject totalVersion(String account) throws Exception {
        JSONObject data = load(account);
        JSONObject versions = new JSONObject();
        for (String type : new String[] {"1", "2", "3"}) {
            JSONObject m = data.optJSONObject(type);
            versions.put(type, String.valueOf(m == null ? 0 : m.getLong("version")));
        }
        return new JSONObject().put("TotalVersion", versions);
    }

    private JSONObject down(String account, JSONObject req) throws Exception {
        String type = req.getString("type");
        JSONObject m = load(account).optJSONObject(type);
        long version = m == null ? 0 : m.getLong("version");
        Object content = m != null ? m.get("content") : "3".equals(type) ? new JSONObject() : new JSONArray();
        return new JSONObject()
                .put("DownRes", new JSONObject().put("type", type).put("version", String.valueOf(version)).put("content", content))
                .put("param", new JSONObject(req.toString()).put("version", String.valueOf(version)));
    }

    private JSONObject up(String account, JSONObject req) throws Exception {
        JSONObject data = load(account);
        String type = req.getString("type");
        long version = nextVersion(data);
        data.put(type, new JSONObject().put("version", version).put("content", req.get("content")));
        save(account, data);
        return new JSONObject().put("UpRes", 1)
                .put("param", new JSONObject().put("type", type).put("version", String.valueOf(version)));
    }

    private JSONObject change(String account, JSONObject req) throws Exception {
        JSONObject data = load(account);
        JSONObject content = req.getJSONObject("content");
        JSONObject results = new JSONObject();
        long version = data.optLong("counter") + 1;
        boolean changed = false;
        for (String type : new String[] {"1", "2", "3"}) {
            JSONObject ops = content.optJSONObject(type);
            if (ops == null) {
                continue;
            }
            JSONObject m = data.optJSONObject(type);
            long stored = m == null ? 0 : m.getLong("version");
            if (Long.parseLong(ops.optString("version", "0")) < stored) {
                results.put(type, 12);
                continue;
            }
            Object moduleContent = m != null ? m.get("content") : "3".equals(type) ? new JSONObject() : new JSONArray();
            JSONArray operate = ops.optJSONArray("operate");
            for (int i = 0; operate != null && i < operate.length(); i++) {
                JSONObject op = operate.getJSONObject(i);
                JSONObject record = op.getJSONObject("record");
                if (moduleContent instanceof JSONObject) {
                    for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        ((JSONObject) moduleContent).put(key, record.get(key));
                    }
                } else {
                    moduleContent = apply((JSONArray) moduleContent, op.getString("action"), record);
                }
            }
            data.put(type, new JSONObject().put("version", version).put("content", moduleContent));
            results.put(type, 1);
            changed = true;
        }
        if (changed) {
            data.put("counter", version);
            save(account, data);
        }
        return new JSONObject().put("ChangeRes", results)
                .put("param", new JSONObject().put("content", content).put("version", String.valueOf(version)));
    }

    /** add: a url not yet listed is appended; change: the record replaces the one of its url (or is
     *  appended); delete: the url's record goes. */
    private static JSONArray apply(JSONArray list, String action, JSONObject record) throws Exception {
        String url = record.optString("url");
        JSONArray out = new JSONArray();
        boolean found = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (url.equals(item.optString("url"))) {
                found = true;
                if ("change".equals(action)) {
                    out.put(record);
                } else if ("add".equals(action)) {
                    out.put(item);
                }
            } else {
                out.put(item);
            }
        }
        if (!found && ("add".equals(action) || "change".equals(action))) {
            out.put(record);
        }
        return out;
    }

    private JSONObject delete(String account, JSONObject req) throws Exception {
        JSONObject data = load(account);
        String type = req.getString("type");
        data.remove(type);
        save(account, data);
        return new JSONObject().put("DeleteRes", 1)
                .put("param", new JSONObject().put("type", type).put("version", "0"));
    }

    private static long nextVersion(JSONObject data) throws Exception {
        long next = data.optLong("counter") + 1;
        data.put("counter", next);
        return next;
    }

    /** The store folder is read on each call, so a test can give the server a fresh one. */
    private File file(String account) throws IOException {
        File store = new File(System.getProperty("stubs.sync.store", "target/stub-sync"));
        store.mkdirs();
        return new File(store, URLEncoder.encode(account, "UTF-8") + ".json");
    }

    private JSONObject load(String account) throws Exception {
        File f = file(account);
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    private void save(String account, JSONObject data) throws IOException {
        Files.write(file(account).toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String part : (text == null ? "" : text).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange ex, int status, JSONObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
