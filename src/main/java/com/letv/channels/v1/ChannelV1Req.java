/*
 * Builds the form for the V1 channel list request: the base form from BaseReq, a comma-joined
 * signal field, and each enabled with* flag as "1". belongArea and clientId are not form fields;
 * ChannelsV1Client4J puts them in the URL path instead, giving apiUrl + "/100/1014".
 */
package com.letv.channels.v1;

import com.letv.channels.SignalDesc;
import com.altetro.core.http.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取频道列表V1版本的请求参数
 * <p/>
 * signal 信号源，可单个或同时选择
 * withAll, withUnclass, withTest, withChannelDesc 存在为1，不存在不传
 */
public class ChannelV1Req extends BaseReq {
    /**
     * 所属区域, 默认值: 100
     */
    public static final int belongArea = 100;
    /**
     * 终端ID, 默认值: 1014
     */
    public static final int clientId = 1014;

    public static String apiUrl = "http://api.live.example/v1/channel/vendor";

    /**
     * A null list leaves the signal field out of the form, while an empty list still adds the
     * field with no codes in it.
     */
    List<SignalDesc.SIGNAL> signalList;
    boolean withAll = false;
    boolean withUnclass = false;
    boolean withTest = false;
    boolean withChannelDesc = false;

    public ChannelV1Req(List<SignalDesc.SIGNAL> signalList, boolean withAll, boolean withUnclass, boolean withTest, boolean withChannelDesc) {
        this.signalList = signalList;
        this.withAll = withAll;
        this.withUnclass = withUnclass;
        this.withTest = withTest;
        this.withChannelDesc = withChannelDesc;
    }

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> form = super.genForm();
        if (signalList != null) {
            StringBuilder builder = new StringBuilder();
            // The first code is appended bare and each later one with a leading comma. Three
            // signals therefore give "c1,c2,c3", where each ci is what SignalDesc.getCode returns
            // for that signal.
            if (!signalList.isEmpty()) {
                builder.append(SignalDesc.getCode(signalList.get(0)));
            }
            for (int i = 1; i < signalList.size(); i++) {
                builder.append("," + SignalDesc.getCode(signalList.get(i)));
            }
            form.add(new BasicNameValuePair("signal", builder.toString()));
        }

        // A false flag is left out of the form rather than sent as "0".
        if (withAll) {
            form.add(new BasicNameValuePair("withAll", "1"));
        }
        if (withUnclass) {
            form.add(new BasicNameValuePair("withUnclass", "1"));
        }
        if (withTest) {
            form.add(new BasicNameValuePair("withTest", "1"));
        }
        if (withChannelDesc) {
            form.add(new BasicNameValuePair("withChannelDesc", "1"));
        }
        return form;
    }
}
