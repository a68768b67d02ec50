/*
 * Supplies page scripts for ad blocking. It reads script text from app assets and caches it in
 * static fields. It builds the element-hiding script by putting a CSS rule made from engine
 * selectors into the adblock.js template. ABPCacheHelper first prunes the selector list through
 * verifyElementHidingSelectors and only then asks for the script. A separate patch script is
 * loaded into the view for a fixed set of pages.
 */
package com.android.letv.browser.adblock;

import android.util.Log;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.browser.BrowserWebView;
import com.google.common.base.Joiner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class JsBridge {
    private static String adblock_js;
    private static String adblock_patch_js;
    private static String errorpage_show_button;
    private static String gNightModeJavaScript;
    private static String gNightModeJavaScript_VideoFix;
    private static JsBridge mInstance;
    private static boolean mIsInit;
    private static String main_resource_load;

    /**
     * Created lazily on first call, without locking.
     */
    public static JsBridge getInstance() {
        if (mInstance == null) {
            mInstance = new JsBridge();
        }
        return mInstance;
    }

    static {
        mIsInit = false;
        gNightModeJavaScript = null;
        gNightModeJavaScript_VideoFix = null;
        adblock_js = null;
        adblock_patch_js = null;
        main_resource_load = null;
        errorpage_show_button = null;
    }

    private JsBridge() {
    }

    public String readAdBlockJs() {
        adblock_js = readFileFromeAssert("javascript/adblock.js");
        return adblock_js;
    }

    /**
     * Reads the asset in 8192-byte chunks until read reports no more bytes, then decodes the bytes
     * with the platform default charset. Any exception is printed and yields null, and both
     * streams are closed in finally.
     */
    private String readFileFromeAssert(String jsName) {
        InputStream inputStream = null;
        String jsStr = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = BrowserApplication.getBrowserApp().getApplicationContext().getResources().getAssets().open(jsName);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int n = inputStream.read(buffer);
                if (n <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, n);
            }
            jsStr = byteArrayOutputStream.toString();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsStr;
    }

    public String buildABPElementHidingJS(List<String> li,String url) {
        // Example: selectors [".ad", "div[id="x"]"] give data:text/css,.ad,div[id=\"x\"]{ display:
        // none !important;}. Each double quote becomes \" before the text replaces every
        // replaceMeByCss placeholder in the template.
        String addCss = "data:text/css," + Joiner.on(",").join(li).replace("\"", "\\\"") + "{ display: none !important;}";
        // The template is read on first use and reused from the static field after that.
        if (adblock_js == null) {
            readAdBlockJs();
            return adblock_js.replace("replaceMeByCss", addCss);
        }
        return adblock_js.replace("replaceMeByCss", addCss);
    }

    public void doABPhideElementPatch(BrowserWebView view, String url) {
        Log.i("insertAdblockPatch","url:"+url);
        // Only three URL rules get the patch: two match by substring and one must equal the whole
        // URL, so that page under another path or scheme is skipped. The patch text is read once
        // and then reused.
        if(url.indexOf("sina.cn")!=-1|| "http://xueqiu.com/".equals(url)||url.indexOf("m.qidian.com")!=-1){
            view.loadUrl(adblock_patch_js == null ? readAdBlockPatchJs() : adblock_patch_js);
        }
    }

    public String readAdBlockPatchJs() {
        adblock_patch_js = readFileFromeAssert("javascript/adblock_patch.js");
        return adblock_patch_js;
    }

    /**
     * Prunes the caller's list in place, removing null, empty and "undefined" entries, and reports
     * whether any remain. For example, ["", "undefined", ".ad"] becomes [".ad"] and returns true.
     * Null or empty input returns false with no change.
     */
    public boolean verifyElementHidingSelectors(List<String> hidingSelectors) {
        if (hidingSelectors == null || hidingSelectors.size() == 0) {
            return false;
        }
        Iterator<String> mIterator = hidingSelectors.iterator();
        while (mIterator.hasNext()) {
            String value = mIterator.next();
            if (value == null || "".equals(value.toString()) || "undefined".equals(value.toString())) {
                mIterator.remove();
            }
        }
        if (hidingSelectors.size() > 0) {
            return true;
        }
        return false;
    }
}
