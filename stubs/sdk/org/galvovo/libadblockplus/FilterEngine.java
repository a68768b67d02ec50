package org.galvovo.libadblockplus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the native ad-block filter engine (libadblockplus over a JavaScript engine, shipped
 * as a JNI library that no registry serves). A small Java engine for the same filter-list format:
 * <ul>
 * <li>request rules: substrings with "*" and "^", "||host^" host anchors, "|" start/end anchors,
 * /regex/, "@@" exceptions, options $script, $image, $stylesheet, $subdocument, $font, $other (and
 * their "~" negations), $third-party, $domain=, $match-case and, for exceptions, $document;</li>
 * <li>element-hiding rules: "##selector", "a.com,~b.a.com##selector" and "#@#" exceptions.</li>
 * </ul>
 * Subscriptions are downloaded over HTTP(S) on one worker thread, kept under the base folder and
 * reported through the FilterChangeCallback as "subscription.downloadStatus" followed by
 * "subscription.updated" or "subscription.errors". On first run the recommended list is listed and
 * downloaded, as the real engine does. Rules with other options are skipped.
 */
public class FilterEngine {

    public enum ContentType { OTHER, SCRIPT, IMAGE, STYLESHEET, SUBDOCUMENT, FONT }

    /** The engine's recommended subscription (title, url), listed on first run. */
    public static final String[][] RECOMMENDED = {
            {"EasyList China+EasyList", "https://easylist-downloads.galvovo.org/chinalist+easylist.txt"}};

    private static final String SEPARATOR = "(?:[\\x00-\\x24\\x26-\\x2C\\x2F\\x3A-\\x40\\x5B-\\x5E\\x60\\x7B-\\x7F]|$)";

    private static final class Rule {
        Pattern pattern;
        boolean exception;
        boolean document;
        int types = (1 << ContentType.values().length) - 1;
        Boolean thirdParty;
        final List<String> domains = new ArrayList<>();
        final List<String> notDomains = new ArrayList<>();
    }

    private static final class HidingRule {
        String selector;
        boolean exception;
        final List<String> domains = new ArrayList<>();
        final List<String> notDomains = new ArrayList<>();
    }

    private final File dir;
    private final AppInfo appInfo;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** url -> state properties (title, url, lastDownload, downloadStatus, lastSuccess, ...) */
    private final Map<String, Map<String, Object>> subscriptions = new LinkedHashMap<>();
    private final Map<String, List<Rule>> rules = new HashMap<>();
    private final Map<String, List<HidingRule>> hidingRules = new HashMap<>();
    private volatile FilterChangeCallback callback;

    public FilterEngine(File dir, AppInfo appInfo) {
        this.dir = dir;
        this.appInfo = appInfo;
        dir.mkdirs();
        File list = listFile();
        if (list.exists()) {
            for (String url : readLines(list)) {
                if (url.length() > 0) {
                    Map<String, Object> state = newState(url);
                    File saved = filterFile(url);
                    if (saved.exists()) {
                        state.put("lastSuccess", String.valueOf(saved.lastModified() / 1000));
                        parse(url, readLines(saved));
                    }
                    subscriptions.put(url, state);
                }
            }
        } else {
            addSubscription(RECOMMENDED[0][1]);
            subscriptions.get(RECOMMENDED[0][1]).put("title", RECOMMENDED[0][0]);
            updateFilters(RECOMMENDED[0][1]);
        }
    }

    public void setFilterChangeCallback(FilterChangeCallback callback) {
        this.callback = callback;
    }

    public synchronized List<JsValue> getListedSubscriptions() {
        List<JsValue> list = new ArrayList<>();
        for (Map<String, Object> state : subscriptions.values()) {
            list.add(new JsValue(new HashMap<>(state)));
        }
        return list;
    }

    public List<JsValue> fetchAvailableSubscriptions() {
        List<JsValue> list = new ArrayList<>();
        for (String[] r : RECOMMENDED) {
            Map<String, Object> state = newState(r[1]);
            state.put("title", r[0]);
            list.add(new JsValue(state));
        }
        return list;
    }

    public synchronized void addSubscription(String url) {
        if (!subscriptions.containsKey(url)) {
            subscriptions.put(url, newState(url));
            saveList();
        }
    }

    public synchronized void removeSubscription(String url) {
        subscriptions.remove(url);
        rules.remove(url);
        hidingRules.remove(url);
        filterFile(url).delete();
        saveList();
    }

    /** Downloads the subscription's list on the worker thread and reports the outcome. */
    public void updateFilters(final String url) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    public synchronized boolean matches(String url, ContentType type, String[] documentUrls) {
        String document = documentUrls != null && documentUrls.length > 0 ? documentUrls[documentUrls.length - 1] : null;
        boolean blocked = false;
        for (List<Rule> list : rules.values()) {
            for (Rule rule : list) {
                if (rule.exception && rule.document) {
                    for (String doc : documentUrls == null ? new String[0] : documentUrls) {
                        if (rule.pattern.matcher(doc).find() && domainApplies(rule.domains, rule.notDomains, hostOf(doc))) {
                            return false;
                        }
                    }
                } else if (applies(rule, url, type, document)) {
                    if (rule.exception) {
                        return false;
                    }
                    blocked = true;
                }
            }
        }
        return blocked;
    }

    public synchronized List<String> getElementHidingSelectors(String domain) {
        List<String> selectors = new ArrayList<>();
        List<String> excepted = new ArrayList<>();
        for (List<HidingRule> list : hidingRules.values()) {
            for (HidingRule rule : list) {
                if (domainApplies(rule.domains, rule.notDomains, domain)) {
                    (rule.exception ? excepted : selectors).add(rule.selector);
                }
            }
        }
        selectors.removeAll(excepted);
        return selectors;
    }

    public void dispose() {
        worker.shutdownNow();
    }

    private void download(String url) {
        Map<String, Object> state;
        synchronized (this) {
            state = subscriptions.get(url);
        }
        if (state == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String status;
        List<String> lines = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("User-Agent", appInfo.name + "/" + appInfo.version + " (" + appInfo.locale + ")");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                status = "synchronize_connection_error";
            } else {
                String text = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                lines = Arrays.asList(text.split("\r?\n"));
                status = lines.get(0).startsWith("[Adblock") ? "synchronize_ok" : "synchronize_invalid_data";
            }
            connection.disconnect();
        } catch (IllegalArgumentException | IOException e) {
            status = url.startsWith("http") ? "synchronize_connection_error" : "synchronize_invalid_url";
        }
        JsValue snapshot;
        synchronized (this) {
            if (subscriptions.get(url) != state) {
                return;
            }
            state.put("lastDownload", String.valueOf(now));
            state.put("lastCheck", String.valueOf(now));
            state.put("downloadStatus", status);
            if ("synchronize_ok".equals(status)) {
                state.put("lastSuccess", String.valueOf(now));
                for (String line : lines) {
                    if (line.startsWith("! Title:")) {
                        state.put("title", line.substring(8).trim());
                    }
                }
                parse(url, lines);
                try {
                    Files.write(filterFile(url).toPath(), lines);
                } catch (IOException e) {
                    // the rules stay in memory for this run
                }
            }
            snapshot = new JsValue(new HashMap<>(state));
        }
        FilterChangeCallback cb = callback;
        if (cb != null) {
            cb.filterChangeCallback("subscription.downloadStatus", snapshot);
            cb.filterChangeCallback("synchronize_ok".equals(status) ? "subscription.updated" : "subscription.errors", snapshot);
        }
    }

    private void parse(String url, List<String> lines) {
        List<Rule> parsed = new ArrayList<>();
        List<HidingRule> hiding = new ArrayList<>();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.length() == 0 || line.startsWith("!") || line.startsWith("[")) {
                continue;
            }
            int hide = line.indexOf("##");
            int unhide = line.indexOf("#@#");
            if (hide >= 0 || unhide >= 0) {
                HidingRule rule = new HidingRule();
                rule.exception = unhide >= 0 && (hide < 0 || unhide < hide);
                int at = rule.exception ? unhide : hide;
                rule.selector = line.substring(at + (rule.exception ? 3 : 2));
                if (at > 0) {
                    splitDomains(line.substring(0, at), ",", rule.domains, rule.notDomains);
                }
                if (rule.selector.length() > 0) {
                    hiding.add(rule);
                }
                continue;
            }
            Rule rule = parseRule(line);
            if (rule != null) {
                parsed.add(rule);
            }
        }
        rules.put(url, parsed);
        hidingRules.put(url, hiding);
    }

    private static Rule parseRule(String text) {
        Rule rule = new Rule();
        if (text.startsWith("@@")) {
            rule.exception = true;
            text = text.substring(2);
        }
        boolean matchCase = false;
        int dollar = text.lastIndexOf('$');
        if (dollar >= 0 && !(text.startsWith("/") && text.endsWith("/"))) {
            int positive = 0;
            int negative = 0;
            for (String option : text.substring(dollar + 1).toLowerCase(Locale.ROOT).split(",")) {
                boolean not = option.startsWith("~");
                String name = not ? option.substring(1) : option;
                ContentType type = typeOf(name);
                if (type != null) {
                    if (not) {
                        negative |= 1 << type.ordinal();
                    } else {
                        positive |= 1 << type.ordinal();
                    }
                } else if (name.equals("third-party")) {
                    rule.thirdParty = !not;
                } else if (name.startsWith("domain=")) {
                    splitDomains(name.substring(7), "\\|", rule.domains, rule.notDomains);
                } else if (name.equals("match-case")) {
                    matchCase = true;
                } else if (name.equals("document") && rule.exception) {
                    rule.document = true;
                } else {
                    return null;
                }
            }
            if (positive != 0) {
                rule.types = positive;
            }
            rule.types &= ~negative;
            text = text.substring(0, dollar);
        }
        String regex;
        if (text.length() > 2 && text.startsWith("/") && text.endsWith("/")) {
            regex = text.substring(1, text.length() - 1);
        } else {
            regex = toRegex(text);
        }
        rule.pattern = Pattern.compile(regex, matchCase ? 0 : Pattern.CASE_INSENSITIVE);
        return rule;
    }

    private static String toRegex(String text) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int end = text.length();
        if (text.startsWith("||")) {
            sb.append("^[\\w\\-]+:\\/+(?!\\/)(?:[^\\/]+\\.)?");
            start = 2;
        } else if (text.startsWith("|")) {
            sb.append('^');
            start = 1;
        }
        boolean anchorEnd = end > start && text.charAt(end - 1) == '|';
        if (anchorEnd) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '*') {
                sb.append(".*");
            } else if (c == '^') {
                sb.append(SEPARATOR);
            } else if (Character.isLetterOrDigit(c) || c == '_') {
                sb.append(c);
            } else {
                sb.append('\\').append(c);
            }
        }
        if (anchorEnd) {
            sb.append('$');
        }
        return sb.toString();
    }

    private static ContentType typeOf(String option) {
        switch (option) {
            case "script": return ContentType.SCRIPT;
            case "image": return ContentType.IMAGE;
            case "stylesheet": return ContentType.STYLESHEET;
            case "subdocument": return ContentType.SUBDOCUMENT;
            case "font": return ContentType.FONT;
            case "other":
            case "object":
            case "xmlhttprequest":
            case "media":
                return ContentType.OTHER;
            default: return null;
        }
    }

    private static boolean applies(Rule rule, String url, ContentType type, String document) {
        if ((rule.types & (1 << type.ordinal())) == 0 || !rule.pattern.matcher(url).find()) {
            return false;
        }
        String docHost = document == null ? null : hostOf(document);
        if (rule.thirdParty != null) {
            boolean third = docHost != null && !baseDomain(hostOf(url)).equals(baseDomain(docHost));
            if (third != rule.thirdParty) {
                return false;
            }
        }
        return rule.domains.isEmpty() && rule.notDomains.isEmpty()
                || docHost != null && domainApplies(rule.domains, rule.notDomains, docHost);
    }

    private static boolean domainApplies(List<String> domains, List<String> notDomains, String host) {
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        for (String d : notDomains) {
            if (host.equals(d) || host.endsWith("." + d)) {
                return false;
            }
        }
        if (domains.isEmpty()) {
            return true;
        }
        for (String d : domains) {
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    private static void splitDomains(String list, String separator, List<String> domains, List<String> notDomains) {
        for (String d : list.toLowerCase(Locale.ROOT).split(separator)) {
            if (d.startsWith("~")) {
                notDomains.add(d.substring(1));
            } else if (d.length() > 0) {
                domains.add(d);
            }
        }
    }

    private static String hostOf(String url) {
        try {
            String host = new URL(url).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (IOException e) {
            return "";
        }
    }

    private static String baseDomain(String host) {
        String[] parts = host.split("\\.");
        return parts.length <= 2 ? host : parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    private static Map<String, Object> newState(String url) {
        Map<String, Object> state = new HashMap<>();
        state.put("url", url);
        return state;
    }

    private File listFile() {
        return new File(dir, "subscriptions.txt");
    }

    private File filterFile(String url) {
        return new File(dir, "filters_" + Integer.toHexString(url.hashCode()) + ".txt");
    }

    private void saveList() {
        try (FileOutputStream out = new FileOutputStream(listFile())) {
            for (String url : subscriptions.keySet()) {
                out.write((url + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the list stays in memory for this run
        }
    }

    private static List<String> readLines(File file) {
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
