package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the web's file hosts that a page links a download to (files.example). Serves the
 * files kept under stubs/data/files by path, for GET and HEAD, with their length, content type
 * (by extension), modification time and an ETag, and one byte range ("Range: bytes=a-b", answered
 * 206 with Content-Range) so that a paused download resumes where it stopped. It sends at a line
 * speed of LINE_BYTES_PER_SECOND, as a remote host would, so a download runs for a while. A
 * missing file is a 404; a range past the end a 416.
 */
public final class FileServer implements HttpHandler {
    public static final String[] HOSTS = {"files.example"};

    /** the line speed of the stand-in host: 128 KiB/s */
    static final int LINE_BYTES_PER_SECOND = 128 * 1024;
    private static final int CHUNK = 16 * 1024;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File root;

    private FileServer(File root) {
        this.root = root;
    }

    /** Starts it once per JVM. */
    public static void start() throws IOException {
        FileServer server = new FileServer(new File(StubServers.dataDir(), "files"));
        for (String host : HOSTS) {
            StubServers.route(80, false, host, server);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        File file = new File(root, path);
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        if (!("GET".equals(method) || "HEAD".equals(method)) || !inside || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long first = 0;
        long last = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    first = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    first = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        last = Math.min(last, Long.parseLong(m.group(2)));
                    }
                }
                if (first >= length || first > last) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
            }
        }
        long count = last - first + 1;
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
        exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(length) + "-" + Long.toHexString(file.lastModified()) + "\"");
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(first);
            byte[] buffer = new byte[CHUNK];
            long left = count;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                out.flush();
                left -= n;
                try {
                    Thread.sleep(1000L * n / LINE_BYTES_PER_SECOND);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } catch (IOException e) {
            // the client closed the connection (a paused download)
        }
        exchange.close();
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "apk":
                return "application/vnd.android.package-archive";
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "txt":
                return "text/plain";
            case "zip":
                return "application/zip";
            default:
                return "application/octet-stream";
        }
    }
}
