package com.renmetor.gems.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: fields and files are written as they are added, send() finishes the
 * body and returns the response lines.
 */
public class MultipartRequest {
    private static final String LINE_END = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;
    private final PrintWriter writer;

    public MultipartRequest(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        boundary = "----gems" + System.currentTimeMillis();
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(out, charset), true);
    }

    public void addField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_END);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_END);
        writer.append(LINE_END).append(value).append(LINE_END);
        writer.flush();
    }

    public void addFile(String fieldName, File file) throws IOException {
        writer.append("--").append(boundary).append(LINE_END);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
        writer.append("Content-Type: application/octet-stream").append(LINE_END);
        writer.append(LINE_END);
        writer.flush();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            in.close();
        }
        writer.append(LINE_END);
        writer.flush();
    }

    /** Ends the body and reads the answer; a status other than 200 is an IOException. */
    public List<String> send() throws IOException {
        writer.append("--").append(boundary).append("--").append(LINE_END);
        writer.close();
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("server status " + status);
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        return lines;
    }
}
