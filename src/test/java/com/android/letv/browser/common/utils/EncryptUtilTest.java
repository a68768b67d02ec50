package com.android.letv.browser.common.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

/** The signed-URL rule of the cloud-sync API: _ak, _time and an MD5 sign over both plus the secret. */
public class EncryptUtilTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signsAkAndTimeWithTheSecretAndBuildsTheQuery() throws Exception {
        long time = 1700000000L;
        String sign = EncryptUtil.encrypt(time);
        assertEquals(md5("_ak=" + EncryptUtil.ENCRYPT_AK + "&_time=" + time + EncryptUtil.ENCRYPT_SIGHN), sign);
        assertEquals("https://browser.sync.example/api/v2/tv/account/TotalVersion?_ak=" + EncryptUtil.ENCRYPT_AK + "&_time=" + time + "&_sign=" + sign,
                EncryptUtil.creatRealUrl("https://browser.sync.example/api/v2/tv/account/TotalVersion", sign, time));
    }

    @Test
    public void md5KeepsLeadingZerosAsLowercaseHex() throws Exception {
        // "a" hashes to 0cc175b9..., whose first byte needs zero padding
        assertEquals("0cc175b9c0f1b6a831c399e269772661", EncryptUtil.stringToMD5("a"));
    }
}
