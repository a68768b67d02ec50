/*
 * Form for the program-list request: the base aliasNames and source fields, plus the schedule day
 * as date when one is given.
 */
package com.letv.interactprogram.v1;

import com.altetro.core.util.DateUtils;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgramListReq extends InteractProgramReq {
    public static String apiUrl = "http://interact.scloud.example/api/v1/InteractProgram/tvBatchProgramList";
    /**
     * date: 节目单日期
     */
    protected Date date;

    /**
     * Leaves date null, so the form carries no date field.
     */
    public ProgramListReq(List<String> aliasNames) {
        super(aliasNames);
    }

    public ProgramListReq(List<String> aliasNames, Date date) {
        super(aliasNames);
        this.date = date;
    }

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> form = super.genForm();
        // Without a date the field is left out; a given Date is written with DateUtils.formatDay.
        if (date != null) {
            form.add(new BasicNameValuePair("date", DateUtils.formatDay(date)));
        }
        return form;
    }

    @Override
    public String toString() {
        String baseString = super.toString();
        return baseString;
    }
}
