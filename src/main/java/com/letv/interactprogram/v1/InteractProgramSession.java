/*
 * Signs an interact-program request. After the base SignSession signing it adds a Date header, and
 * for GET an Authorization header built from the access key and a signature. That signature covers
 * the method, the URL path, the same date string and the request form.
 */
package com.letv.interactprogram.v1;

import com.altetro.core.http.BaseReq;
import com.altetro.core.http.SignSession;
import com.altetro.core.util.DateUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InteractProgramSession extends SignSession {
    public InteractProgramSession(String url, BaseReq request) {
        super(url, request);
    }

    @Override
    public void sign() {
        // One date string goes into both the Date header and the signature, so the two always
        // carry an identical value.
        super.sign();
        List<NameValuePair> headers = request.getHeaders();

        // 请求头中的当前时间，同时参与签名
        String gmtDate = DateUtils.formatHttpDate(new Date());
        headers.add(new BasicNameValuePair("Date", gmtDate));
        // If queryURL is not a valid URL, the stack trace is printed and the request keeps its
        // Date header but gets no Authorization.
        try {
            URL uri = new URL(queryURL());
            uri.getPath();
            // Requests with any other method get only the Date header from this override.
            if (method.equals("GET")) {
                String s = Signature.sign2(
                        InteractProgram.secretKey,
                        method,
                        uri.getPath(),
                        null,
                        gmtDate,
                        request.genForm() // add form to Authorization
                );
                headers.add(new BasicNameValuePair("Authorization",
                        String.format("LETV %s %s", InteractProgram.accessKey, s)));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
