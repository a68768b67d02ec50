package com.altetro.core.http;

import android.os.Handler;
import android.os.Looper;

import com.altetro.alibs.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * Sends a web API request on a background thread: signs it, GETs its encoded URL with its headers,
 * parses the body with the given parser and hands (error, result) to the handler on the main
 * thread. A status other than 2xx, a network or a parse failure reaches the handler as the error
 * with a null result.
 */
public class HttpExecutor {
    private static final String TAG = HttpExecutor.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(final SignSession request, final BaseResp parser,
            final ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                Object result = null;
                try {
                    result = send(request, parser);
                } catch (Exception e) {
                    AppLog.w(TAG, request + " failed: " + e);
                    error = e;
                }
                deliver(handler, error, result);
            }
        });
    }

    private static Object send(SignSession request, BaseResp parser) throws Exception {
        request.sign();
        String url = request.queryEncodedURL();
        AppLog.d(TAG, request.method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.method);
            for (NameValuePair header : request.request.getHeaders()) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                return parser.fromReader(reader);
            } finally {
                reader.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void deliver(final ResponseHandler handler, final Exception error,
            final Object result) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handleResponse(error, result);
            }
        });
    }
}
