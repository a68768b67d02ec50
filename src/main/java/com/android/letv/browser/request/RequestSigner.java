package com.android.letv.browser.request;

import android.util.Base64;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an API request: Base64(HMAC-SHA1(secret, string to sign)), where the string to sign is
 * METHOD, path, content MD5 (or ""), date and the parameters sorted by name as name=value joined
 * by '&' (pairs without a name left out), each on its own line.
 */
public class RequestSigner {

    public static String sign(String secret, String method, String path, String contentMd5,
                              String date, List<NameValuePair> params) {
        String toSign = stringToSign(method, path, contentMd5, date, params);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(toSign.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign request", e);
        }
    }

    static String stringToSign(String method, String path, String contentMd5, String date,
                               List<NameValuePair> params) {
        List<NameValuePair> sorted = new ArrayList<NameValuePair>();
        if (params != null) {
            for (NameValuePair pair : params) {
                // a pair without a name (from an empty query) is no parameter
                if (pair.getName() != null && pair.getName().length() > 0) {
                    sorted.add(pair);
                }
            }
        }
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : sorted) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
        }
        return method + "\n" + path + "\n" + (contentMd5 == null ? "" : contentMd5) + "\n" + date
                + "\n" + query;
    }
}
