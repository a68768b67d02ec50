/*
 * Base form for both interact-program requests: the alias names joined with commas, then source
 * set to APP_ID.
 */
package com.letv.interactprogram.v1;

import com.altetro.core.http.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InteractProgramReq extends BaseReq {
    protected List<String> aliasNames;

    public InteractProgramReq(List<String> aliasNames) {
        this.aliasNames = aliasNames;
    }

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> form = super.genForm();

        StringBuilder builder = new StringBuilder();
        // An empty list sends no aliasNames field, while ["a","b","c"] sends "a,b,c". source is
        // added either way, as "2".
        if (!aliasNames.isEmpty()) {
            builder.append(aliasNames.get(0));
            for (int i = 1; i < aliasNames.size(); i++) {
                builder.append(",").append(aliasNames.get(i));
            }
            form.add(new BasicNameValuePair("aliasNames", builder.toString()));
        }
        form.add(new BasicNameValuePair("source", Integer.toString(InteractProgram.APP_ID)));
        return form;
    }
}
