/*
 * Holds the batch current-programs endpoint, which both clients sign with no form parameters.
 */
package com.letv.programs;

public class LetvBatchCurrentProgramsReq {
    public static final String apiUrl = "http://api.live.example/v1/playbill/all";
}
