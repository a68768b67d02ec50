/*
 * Shows a full-screen VisitRecentLayout and handles URL clicks from it. A URL exactly equal to
 * "zhibo.ifacetv.com" fires an implicit intent with action com.android.browser.qsp_live. Any other
 * URL opens through BrowserActivity.openUrl, and a null URL is ignored.
 */
package com.android.letv.browser.main;

import android.content.Intent;
import android.os.Bundle;

import com.android.letv.browser.browser.BrowserActivity;
import com.android.letv.browser.main.browse.VisitRecentItem;
import com.android.letv.browser.main.browse.VisitRecentLayout;
import com.android.letv.browser.uikit.activity.BaseFragmentActivity;

public class MostVistedActivity extends BaseFragmentActivity {
    VisitRecentLayout visitRecentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visitRecentLayout = new VisitRecentLayout(this);
        setContentView(visitRecentLayout);
        visitRecentLayout.setOnPageGoListener(new VisitRecentItem.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                if (url != null) {
                    // Exact match only; a URL that merely contains this host goes to
                    // BrowserActivity. This branch is outside the try block below.
                    if ("zhibo.ifacetv.com".equals(url)) {
                        Intent intent = new Intent();
                        intent.setAction("com.android.browser.qsp_live");
                        startActivity(intent);
                    } else {
                        try {
                            // URLs containing this host pass true as the third argument to
                            // BrowserActivity.openUrl. All others pass false.
                            if (url.contains("videozaixian.com/")) {
                                BrowserActivity.openUrl(MostVistedActivity.this, url, true, null, true);
                            } else {
                                BrowserActivity.openUrl(MostVistedActivity.this, url, false, null, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }
}
