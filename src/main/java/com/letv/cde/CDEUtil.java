/*
 * Builds CDE stream URLs by appending a fixed set of link-shell query parameters. getUrl also
 * passes the result through the CDE helper's link-shell and play URL conversions, in that order.
 */
package com.letv.cde;

import com.letv.pp.func.CdeHelper;
import com.altetro.alibs.log.AppLog;

public class CDEUtil {

    private static final String TAG = CDEUtil.class.getSimpleName();
    
    public static String getUrl(String urlString) {
        String url = CDEUtil.addLinkShellParams(urlString);
        url = CdeHelper.getInstance().getLinkshellUrl(url);
        url = CdeHelper.getInstance().getPlayUrl(url);
        return url;
    }
    
    public static String addLinkShellParams(String urlString) {
        AppLog.debug(TAG, " addLinkShellParams("+ urlString + ")");
        StringBuilder sb = new StringBuilder();
        sb.append(urlString);
        // Every parameter starts with "&", so urlString is expected to already contain a query
        // string.
        sb.append("&platid=10&splatid=1016&hwtype=androidos");
        sb.append("&pay=0&ostype=android&playid=1&format=1&expect=1");
        sb.append("&termid=");
        sb.append(4); // fixed terminal id
        
        AppLog.debug(TAG, " addLinkShellParams retUrl= " + sb.toString());
        return sb.toString();
    }
}
