package com.android.letv.browser.common.core.internet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the REST endpoints. A request is built as a chain:
 * {@code get(FilmApi.class).toModel(model).setApiCallback(callback).executeGet(url)}.
 * The GET runs on a worker thread, the body is parsed with {@link ApiModel#parseJson}, and the
 * callback gets the model on the main thread: available after a 2xx answer that parsed, not
 * available after any failure (no connection, an HTTP error, a body that does not parse).
 */
public class Api {

    private static final String TAG = "Api";

    private static final int CONNECT_TIMEOUT_MS = 10000;

    private static final int READ_TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "api-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ApiModel model;

    private ApiCallback<ApiModel> callback;

    /**
     * A new request object of the given endpoint class, which needs a no-argument constructor.
     */
    public static <T extends Api> T get(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    public Api toModel(ApiModel model) {
        this.model = model;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Api setApiCallback(ApiCallback<? extends ApiModel> callback) {
        this.callback = (ApiCallback<ApiModel>) callback;
        return this;
    }

    public void executeGet(final String url) {
        final ApiModel model = this.model;
        final ApiCallback<ApiModel> callback = this.callback;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    String body = fetch(url);
                    if (model != null) {
                        model.parseJson(body);
                    }
                    ok = true;
                } catch (Exception e) {
                    Log.w(TAG, "GET " + url + " failed: " + e);
                }
                if (model != null) {
                    model.setAvailable(ok);
                }
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(model);
                        }
                    });
                }
            }
        });
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString(charsetOf(connection.getContentType()));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
