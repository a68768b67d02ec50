/*
 * Shared constants for the interact-program API: the source id sent with every request form, the
 * key pair InteractProgramSession signs with, and the errno meaning success.
 */
package com.letv.interactprogram.v1;

public class InteractProgram {
    public static final int APP_ID = 2;
    public static final String APP_NAME = "source";
    public static final String accessKey = "YOUR_ACCESS_KEY";
    public static final String secretKey = "YOUR_SECRET_KEY";

    /**
     * 错误处理码，非成功码都是失败
     */
    public static final int ERR_SUCCESS = 10000;
}
