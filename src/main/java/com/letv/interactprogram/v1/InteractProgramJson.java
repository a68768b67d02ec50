package com.letv.interactprogram.v1;

/**
 * Common head of the interact API responses: errno ERR_SUCCESS (10000) means success.
 */
public class InteractProgramJson {
    public int errno;
    public String errmsg;

    public boolean isSuccessful() {
        return errno == InteractProgram.ERR_SUCCESS;
    }
}
