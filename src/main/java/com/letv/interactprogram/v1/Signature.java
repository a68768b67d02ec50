/*
 * Builds a lower-case hex HMAC-SHA1 signature over a canonical string. That string joins the HTTP
 * method, request URI, hex MD5 of the body, content type and sorted "name=value" pairs, separated
 * by newlines. sign takes parameters as a map of value arrays and sign2 as a NameValuePair list.
 * Apart from that the two match and share toHexString and join. Both return an empty string when
 * the algorithm or the key is rejected.
 */
package com.letv.interactprogram.v1;

import com.altetro.alibs.log.AppLog;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;

public class Signature {
    private final static String TAG = Signature.class.getSimpleName();

    /**
     * Lower-case digits, so every signature and body hash is lower-case hex.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first: byte -1 (0xFF) gives "ff" and 0x0A
     * gives "0a". Masking with 0xF0 before the unsigned shift keeps sign extension from producing
     * an index above 15.
     */
    protected static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[((b & 0xF0) >>> 4)]);
            sb.append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Puts the separator only between items, so ["a=1","b=2"] gives "a=1&b=2" and an empty
     * iterable gives "". Output follows the iterable's order, which is why callers pass a sorted
     * set.
     */
    protected static String join(Iterable<String> parameterStrings, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String str : parameterStrings) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            sb.append(str);
        }
        return sb.toString();
    }

    public static String sign(String SECRET_KEY, String HTTPRequestMethod, String requestURI,
            byte[] body, String contentType, Map<String, String[]> parameters) {
        AppLog.verbose(TAG, "sign(<secret>, " + HTTPRequestMethod + ", " + requestURI + ", body, "
                + contentType + ", params)");

        try {
            String requestMD5 = "";
            // A null or empty body leaves this line empty, but the canonical string still keeps
            // its newline, so the line count stays fixed.
            if (body != null && body.length != 0) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(body);
                byte[] mdbytes = md5.digest();
                requestMD5 = toHexString(mdbytes);
            }

            String parameterString = "";
            if (parameters != null) {
                // The TreeSet sorts whole "name=value" strings lexicographically and drops exact
                // duplicates. For example a=[2,1] and b=[0] give "a=1&a=2&b=0". Values are not
                // URL-encoded here.
                final SortedSet<String> parameterStrings = new TreeSet<String>();
                for (String name : parameters.keySet()) {
                    // Every key must map to a non-null array, or the loop throws.
                    final String[] values = parameters.get(name);
                    for (final String value : values) {
                        parameterStrings.add(name + "=" + value);
                    }
                }
                parameterString = join(parameterStrings, "&");
            }

            // String concatenation turns a null contentType or method into the text "null" instead
            // of failing.
            String stringToSign = HTTPRequestMethod + "\n" + requestURI + "\n" + requestMD5 + "\n"
                    + contentType + "\n" + parameterString;

            AppLog.debug("Sign", stringToSign);

            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] signMd5 = mac.doFinal(stringToSign.getBytes());
            // A 20-byte HMAC-SHA1 result becomes 40 hex characters.
            String sign = toHexString(signMd5);
            return sign;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String sign2(String SECRET_KEY, String HTTPRequestMethod, String requestURI,
            byte[] body, String contentType, List<NameValuePair> parameters) {
        AppLog.verbose(TAG, "sign2(<secret>, " + HTTPRequestMethod + ", " + requestURI
                + ", body, " + contentType + ", params)");

        try {
            String requestMD5 = "";
            if (body != null && body.length != 0) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(body);
                byte[] mdbytes = md5.digest();
                requestMD5 = toHexString(mdbytes);
            }

            String parameterString = "";
            if (parameters != null) {
                final SortedSet<String> parameterStrings = new TreeSet<String>();
                // Each list entry adds one pair, so a repeated name with different values keeps
                // both, while an exactly repeated pair collapses into one.
                for (NameValuePair param : parameters) {
                    parameterStrings.add(param.getName() + "=" + param.getValue());
                }
                parameterString = join(parameterStrings, "&");
            }

            String stringToSign = HTTPRequestMethod + "\n" + requestURI + "\n" + requestMD5 + "\n"
                    + contentType + "\n" + parameterString;

            AppLog.debug("Sign", stringToSign);

            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] signMd5 = mac.doFinal(stringToSign.getBytes());
            String sign = toHexString(signMd5);
            return sign;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return "";
        }
    }
}
