package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain stand-in for the vendor's account sign-in service (https://sso.vendor.example) that the
 * account SDK (com.quadatec.accountauthsdk) calls. It keeps the client ids and users of
 * stubs/data/sso in memory and does the OAuth steps on them: a QR login code (createQuickLogin /
 * checkQuickLogin) that a phone confirms through the code's text (/oauthapp/scan?key=..&uid=..),
 * auth code -> access and refresh tokens (accesstoken), token refresh (refreshtoken), user info
 * (userbasic, usertop), and PNG images for the QR code and the avatars.
 * Replies: {"status":1,"result":{...}} or {"status":0,"error_code":N}; 1000 missing parameter,
 * 1003 wrong client id or secret, 1006 unknown code or token, 1007 token of another user or
 * unknown client, 1008 no such user, 1009 access token expired, 1010 QR code not confirmed yet.
 */
public final class SsoServer implements HttpHandler {
    public static final String BASE = "https://sso.vendor.example";
    private static final long TOKEN_LIFETIME_MS = 24 * 3600 * 1000L;
    private static SsoServer instance;

    private final Map<String, String> clients = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String[]> qrKeys = new ConcurrentHashMap<>();      // key -> {qrText, uid or null}
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();     // code -> uid
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>(); // token -> {uid, expiry}
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // token -> uid
    private final SecureRandom random = new SecureRandom();
    private volatile String lastQrText;

    /** Starts it once per class loader (data: stubs/data/sso). */
    public static synchronized SsoServer start() throws IOException {
        if (instance == null) {
            SsoServer s = new SsoServer();
            try {
                s.load(new File(StubServers.dataDir(), "sso"));
            } catch (Exception e) {
                throw new IOException(e);
            }
            StubServers.route(443, true, "sso.vendor.example", s);
            instance = s;
        }
        return instance;
    }

    /** The text of the QR code shown last, as a phone reads it from the screen. */
    public String lastQrText() {
        return lastQrText;
    }

    /** Lets every access token issued so far run out, as time would. */
    public void expireAccessTokens() {
        for (Object[] t : accessTokens.values()) {
            t[1] = 0L;
        }
    }

    private void load(File dir) throws Exception {
        JSONObject c = new JSONObject(new String(Files.readAllBytes(new File(dir, "clients.json").toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> it = c.keys(); it.hasNext(); ) {
            String id = it.next();
            clients.put(id, c.getString(id));
        }
        JSONArray u = new JSONArray(new String(Files.readAllBytes(new File(dir, "users.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < u.length(); i++) {
            users.put(u.getJSONObject(i).getString("uid"), u.getJSONObject(i));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/image/")) {
                png(ex, path.substring("/image/".length()));
                return;
            }
            JSONObject reply;
            switch (path) {
                case "/oauthapp/createQuickLogin": reply = createQuickLogin(p); break;
                case "/oauthapp/checkQuickLogin": reply = checkQuickLogin(p); break;
                case "/oauthapp/scan": reply = scan(p); break;
                case "/oauthopen/accesstoken": reply = accessToken(p); break;
                case "/oauthopen/refreshtoken": reply = refreshToken(p); break;
                case "/oauthopen/userbasic": reply = userInfo(p, false); break;
                case "/oauthopen/usertop": reply = userInfo(p, true); break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    return;
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JSONObject createQuickLogin(Map<String, String> p) throws Exception {
        JSONObject err = checkClient(p, true);
        if (err != null) return err;
        String key = token();
        String qrText = BASE + "/oauthapp/scan?key=" + key;
        qrKeys.put(key, new String[] {qrText, null});
        lastQrText = qrText;
        return ok().put("result", new JSONObject().put("key", key).put("qr_text", qrText)
                .put("qr_url", BASE + "/image/qr_" + key + ".png"));
    }

    /** The phone's step: the user `uid`, signed in on the phone, confirms the code `key`. */
    private JSONObject scan(Map<String, String> p) throws Exception {
        String[] qr = qrKeys.get(String.valueOf(p.get("key")));
        if (qr == null) return error(1006);
        if (!users.containsKey(p.get("uid"))) return error(1008);
        qr[1] = p.get("uid");
        return ok();
    }

    private JSONObject checkQuickLogin(Map<String, String> p) throws Exception {
        JSONObject err = checkClient(p, true);
        if (err != null) return err;
        String[] qr = qrKeys.get(String.valueOf(p.get("key")));
        if (qr == null) return error(1006);
        if (qr[1] == null) return error(1010);
        qrKeys.remove(p.get("key"));
        String code = token();
        authCodes.put(code, qr[1]);
        return ok().put("result", new JSONObject().put("code", code));
    }

    private JSONObject accessToken(Map<String, String> p) throws Exception {
        JSONObject err = checkClient(p, true);
        if (err != null) return err;
        if (p.get("code") == null) return error(1000);
        String uid = authCodes.remove(p.get("code"));
        return uid == null ? error(1006) : issueTokens(uid);
    }

    private JSONObject refreshToken(Map<String, String> p) throws Exception {
        JSONObject err = checkClient(p, true);
        if (err != null) return err;
        if (p.get("refreshtoken") == null) return error(1000);
        // a refresh token stays good once used: the app keeps the one of its sign-in
        String uid = refreshTokens.get(p.get("refreshtoken"));
        return uid == null ? error(1006) : issueTokens(uid);
    }

    private JSONObject issueTokens(String uid) throws Exception {
        String access = token();
        String refresh = token();
        accessTokens.put(access, new Object[] {uid, System.currentTimeMillis() + TOKEN_LIFETIME_MS});
        refreshTokens.put(refresh, uid);
        return ok().put("result", new JSONObject().put("letv_uid", uid)
                .put("access_token", access).put("refresh_token", refresh));
    }

    private JSONObject userInfo(Map<String, String> p, boolean top) throws Exception {
        JSONObject err = checkClient(p, false);
        if (err != null) return err;
        if (p.get("uid") == null || p.get("access_token") == null) return error(1000);
        Object[] t = accessTokens.get(p.get("access_token"));
        if (t == null) return error(1006);
        if ((Long) t[1] < System.currentTimeMillis()) return error(1009);
        if (!t[0].equals(p.get("uid"))) return error(1007);
        JSONObject user = users.get(p.get("uid"));
        if (user == null) return error(1008);
        String uid = user.getString("uid");
        JSONObject r = new JSONObject().put("letv_uid", uid).put("nickname", user.getString("nickname"));
        for (int size : new int[] {300, 200, 70, 50}) {
            r.put("file_" + size + "*" + size, BASE + "/image/avatar_" + uid + "_" + size + ".png");
        }
        if (top) {
            r.put("mobile", user.optString("mobile")).put("email", user.optString("email"));
        }
        return ok().put("result", r);
    }

    /** The client id must be known; where `withSecret`, the secret must be its own. */
    private JSONObject checkClient(Map<String, String> p, boolean withSecret) throws Exception {
        String id = p.get("client_id");
        if (id == null || (withSecret && p.get("client_secret") == null)) return error(1000);
        if (!clients.containsKey(id) || (withSecret && !clients.get(id).equals(p.get("client_secret")))) {
            return error(withSecret ? 1003 : 1007);
        }
        return null;
    }

    /**
     * qr_KEY.png: a 25x25 grid of the SHA-256 bits of the code's text (it shows the code, it can't
     * be scanned); avatar_UID_SIZE.png: a square in a colour taken from the uid.
     */
    private void png(HttpExchange ex, String name) throws Exception {
        BufferedImage img;
        if (name.startsWith("qr_") && name.endsWith(".png")) {
            String[] qr = qrKeys.get(name.substring(3, name.length() - 4));
            if (qr == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bits = MessageDigest.getInstance("SHA-256").digest(qr[0].getBytes(StandardCharsets.UTF_8));
            img = new BufferedImage(25 * 8, 25 * 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 25 * 25; i++) {
                boolean dark = ((bits[(i / 8) % bits.length] >> (i % 8)) & 1) == 1;
                for (int d = 0; d < 64; d++) {
                    img.setRGB((i % 25) * 8 + d % 8, (i / 25) * 8 + d / 8, dark ? 0x000000 : 0xFFFFFF);
                }
            }
        } else if (name.matches("avatar_\\w+_(300|200|70|50)\\.png")) {
            String[] parts = name.substring(0, name.length() - 4).split("_");
            int size = Integer.parseInt(parts[2]);
            img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((parts[1].hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
            for (int i = 0; i < size * size; i++) {
                img.setRGB(i % size, i / size, rgb);
            }
        } else {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 1);
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("status", 0).put("error_code", code);
    }
}
