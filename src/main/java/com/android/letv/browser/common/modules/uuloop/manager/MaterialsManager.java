/*
 * Fetches ad materials from the ad server, checks each one, and posts a review result back for
 * every material that passes. getMaterials picks the test or production endpoint and key from
 * UuloopManager.isDebug. Its success callback hands the raw response to dealGetMaterialsSuccess,
 * which parses it through JsonAnalyzer and sends one review request per accepted material.
 * Failures of either request are only logged, and nothing is retried.
 */
package com.android.letv.browser.common.modules.uuloop.manager;

import android.text.TextUtils;
import android.util.Log;

import com.android.letv.browser.common.modules.uuloop.JsonAnalyzer;
import com.android.letv.browser.common.modules.uuloop.model.Material;
import com.letv.ad.uuloop.request.IRespondListener;
import com.letv.ad.uuloop.request.MaterialsFeedbackRequester;
import com.letv.ad.uuloop.request.MaterialsRequester;
import com.letv.ad.uuloop.request.RequesterFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, and the package-private constructor means instances are created only from within
 * this package, as UuloopManager does.
 */
public class MaterialsManager {


    MaterialsManager() {

    }

    /**
     * A material passes only when its URL is neither null nor empty; a null material itself throws
     * a NullPointerException here.
     */
    public boolean isMaterialOk(Material material) {
        if (TextUtils.isEmpty(material.getUrl())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 向服务器请求素材
     * 请求方法
     */
    public void getMaterials() {
        MaterialsRequester materialsRequester = (MaterialsRequester) RequesterFactory.createRequester(14);
        String url;
        // The same flag selects both the endpoint and the key, so this method never pairs the test
        // endpoint with the release key.
        if (UuloopManager.isDebug) {
            url = "http://test.adserver.uuloop.com/rtb/getMaterial";
            materialsRequester.key("YOUR_UULOOP_DEBUG_KEY");
        } else {
            url = "http://adserver.uuloop.com/rtb/getMaterial";
            materialsRequester.key("YOUR_UULOOP_RELEASE_KEY");
        }
        Log.i("uuloop-" , "getMaterials url = " + url);
        // The request body is an empty string; only onSuccess leads to further work, while the
        // other two callbacks just log.
        materialsRequester.request("",url, new IRespondListener() {
            @Override
            public void onSuccess(String result) {
                Log.i("uuloop-" , "materials = " + result);


                dealGetMaterialsSuccess(result);
            }

            @Override
            public void onTimeOut(Exception ee) {
                Log.i("uuloop-" , "getMaterials onTimeOut " , ee);
            }

            @Override
            public void onError(String ee) {
                Log.i("uuloop-" , "getMaterials onError = " + ee);
            }
        });
    }


    /**
     * 处理素材的地方
     */
    private void dealGetMaterialsSuccess(String result) {
        List<Material> materials = JsonAnalyzer.getInstance().getMaterials(result);
        // A null list from the parser means nothing is checked or reported, and an empty list
        // likewise sends no review requests.
        if (materials != null) {
            for (Material material : materials) {
                boolean isOk = isMaterialOk(material);

                // Materials without a URL are skipped without any review request, so only accepted
                // materials are reported back.
                if (isOk) {
                    JSONObject m = null;
                    try {
                        m = new JSONObject();
                        m.put("material", material.getMaterial());
                        // Each review body has the form {"material": <value of getMaterial()>,
                        // "pass": "YES"}; "pass" is always YES because only accepted materials
                        // reach this point.
                        m.put("pass", "YES");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m = null;
                    }
                    if (m != null) {
                        Log.i("uuloop-" , "material json = " + m.toString());
                        MaterialsFeedbackRequester feedbackRequester = (MaterialsFeedbackRequester) RequesterFactory.createRequester(15);
                        String url;
                        if (UuloopManager.isDebug) {
                            feedbackRequester.key("YOUR_UULOOP_DEBUG_KEY");
                            url = "http://test.adserver.uuloop.com/rtb/materialReview";
                        } else {
                            feedbackRequester.key("YOUR_UULOOP_RELEASE_KEY");
                            url = "http://adserver.uuloop.com/rtb/materialReview";
                        }
                        feedbackRequester.request(m.toString(),url, new IRespondListener() {
                            @Override
                            public void onSuccess(String result) {
                                Log.i("uuloop-" , "dealGetMaterialsSuccess result = " + result);
                            }

                            @Override
                            public void onTimeOut(Exception ee) {
                                Log.i("uuloop-" , "dealGetMaterialsSuccess onTimeOut " , ee);
                            }

                            @Override
                            public void onError(String e) {
                                Log.i("uuloop-" , "dealGetMaterialsSuccess onError  = " + e);
                            }
                        });
                    } else {
                        // Leaves the whole method, so when building one review body fails, the
                        // remaining materials in the list get no review either.
                        return;
                    }
                }
            }
        }
    }
}
