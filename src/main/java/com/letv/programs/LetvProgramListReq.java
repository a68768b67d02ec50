/*
 * Builds the form for a whole-day program-list request. The date, when set, is the only parameter
 * added on top of the base form. A null date leaves the field null, so no date parameter is sent
 * and toString shows today's date instead.
 */
package com.letv.programs;

import com.altetro.core.http.BaseReq;
import com.altetro.core.util.DateUtils;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LetvProgramListReq extends BaseReq {
    public static String apiUrl = "http://api.live.example/v1/playbill/wholeday/1014/";

    public Date date;

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvs = super.genForm();
        if (date != null) {
            nvs.add(new BasicNameValuePair("date", DateUtils.formatDay(date)));
        }
        return nvs;
    }

    @Override
    public String toString() {
        return String.format("date: %s",
                             DateUtils.formatDay(date != null ? date : new Date()));
    }

    public LetvProgramListReq(Date newDate) {
        // The field starts null, so any non-null argument is stored.
        if (newDate != null && !newDate.equals(date))
            date = newDate;
    }
}
