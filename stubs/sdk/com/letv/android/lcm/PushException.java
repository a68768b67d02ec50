package com.letv.android.lcm;

/**
 * Stand-in for the push SDK's error (the push client library is not served by any registry): a
 * code (2060 illegal argument, 2080 sdk error) and a message.
 */
public class PushException extends Exception {
    private final int code;

    public PushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
