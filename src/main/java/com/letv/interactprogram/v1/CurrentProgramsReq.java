/*
 * Form for the current-programs request. After the aliasNames and source fields from
 * InteractProgramReq, it adds isSearch as "1" only when true and timestamp only when set. The
 * one-argument constructor leaves both off, so its form carries just the base fields.
 */
package com.letv.interactprogram.v1;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CurrentProgramsReq extends InteractProgramReq {
    public static final String apiUrl = "http://interact.scloud.example/api/v1/InteractProgram/currentProgram";
    protected Date date;
    private Long timestamp = null;
    private boolean isSearch;

    public CurrentProgramsReq(List<String> aliasNames) {
        super(aliasNames);
    }

    public CurrentProgramsReq(List<String> aliasNames, Long timestamp, boolean isSearch) {
        super(aliasNames);
        this.timestamp = timestamp;
        this.isSearch = isSearch;
    }

    /**
     * These fields follow the base ones. With aliases a and b, timestamp 5 and isSearch true, the
     * form ends aliasNames=a,b, source=2, isSearch=1, timestamp=5, after whatever BaseReq adds
     * first.
     */
    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> form = super.genForm();
        if (isSearch) {
            form.add(new BasicNameValuePair("isSearch", "1"));
        }
        if (timestamp != null) {
            form.add(new BasicNameValuePair("timestamp", timestamp.toString()));
        }
        return form;
    }

    @Override
    public String toString() {
        String baseString = super.toString();
        return baseString;
    }
}
