/*
 * Sends a JSON body by HTTP POST and reports the result in one of two forms. One form takes a URL
 * and a body and returns the response text. The other takes a RecordInformation that already holds
 * the URL and body, and stores the HTTP status on it. Each reqForPost adds a JSON Content-Type
 * header and passes to the matching requestPost. That method opens a fresh connection, applies the
 * headers, writes the body and disconnects in a finally block. LogPostExecutor uses the record
 * form from its worker threads; that form turns a failure into an unchanged status code rather
 * than an exception.
 */
package com.android.letv.browser.common.modules.lelogpost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class LogPost {
    public LogPost() {
    }

    /**
     * Only the Content-Type header is set here; every other setting comes from HttpURLConnection
     * defaults.
     */
    public static String reqForPost(String mUrl, String postDataString) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json; charset=utf-8");
        return requestPost(mUrl, postDataString, properties);
    }

    /**
     * Connect and read each time out after 3000 ms, so a stalled server fails within about three
     * seconds per phase. The exception is printed and then rethrown to the caller.
     */
    public static String requestPost(String mUrl, String postDataString,
                                     Properties head) throws Exception {
        HttpURLConnection connection = null;
        StringBuffer stringBuffer = null;
        try {
            try {
                URL url = new URL(mUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");

                // Each Properties entry becomes one request header, with key and value turned to
                // text through String.valueOf; a null or empty set adds no headers.
                if (head != null && head.size() > 0) {
                    Set<Map.Entry<Object, Object>> headSet = head.entrySet();
                    Iterator<Map.Entry<Object, Object>> iterator = headSet.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Object, Object> next = iterator.next();
                        connection.setRequestProperty(String.valueOf(next.getKey()),
                                String.valueOf(next.getValue()));
                    }
                }
                // Post请求
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                        connection.getOutputStream());
                // The writer is built without a charset, so the body bytes use the platform
                // default charset.
                outputStreamWriter.write(postDataString);
                outputStreamWriter.flush();

                // Response
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                stringBuffer = new StringBuffer();
                String readLine = null;
                // Lines are joined with no separator, so a reply of "ok" and "done" on two lines
                // comes back as "okdone".
                while ((readLine = bufferedReader.readLine()) != null) {
                    stringBuffer.append(readLine);
                }
                outputStreamWriter.close();
                bufferedReader.close();
                String result = stringBuffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }
        if (stringBuffer != null) {
            return stringBuffer.toString();
        } else {
            return "";
        }
    }

    public static RecordInformation reqForPost(RecordInformation mInformation) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json; charset=utf-8");
        return requestPost(mInformation, properties);
    }

    /**
     * No response body is read; the status code is the only result stored, and the same record
     * object is returned.
     */
    public static RecordInformation requestPost(RecordInformation mInformation,
                                                Properties head) throws Exception {
        HttpURLConnection connection = null;
        try {
            try {
                URL url = new URL(mInformation.getmIdentifyUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");

                if (head != null && head.size() > 0) {
                    Set<Map.Entry<Object, Object>> headSet = head.entrySet();
                    Iterator<Map.Entry<Object, Object>> iterator = headSet.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Object, Object> next = iterator.next();
                        connection.setRequestProperty(String.valueOf(next.getKey()),
                                String.valueOf(next.getValue()));
                    }
                }
                // Post请求
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                        connection.getOutputStream());
                outputStreamWriter.write(mInformation.getJsonString());
                outputStreamWriter.flush();

                // Asking for the status code completes the exchange. If connecting, writing or
                // reading fails, the catch below leaves the code as it was, which is 0 on a fresh
                // record, and the executor treats that as a failed post.
                mInformation.setResponseCode(connection.getResponseCode());

                outputStreamWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return mInformation;
    }
}
