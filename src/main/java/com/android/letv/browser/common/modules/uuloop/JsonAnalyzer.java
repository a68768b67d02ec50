/*
 * Parses server JSON into ad models. getMaterials turns a coded response's data array into
 * Material objects, and helper methods build each one's advertise and certificate parts.
 * getImageAdFromJson turns a bid response into a single ImageAd. JSON parse errors are printed and
 * returned as null rather than thrown. One lazily created instance is shared through getInstance,
 * and only getImageAdFromJson is synchronized.
 */
package com.android.letv.browser.common.modules.uuloop;

import com.android.letv.browser.common.modules.uuloop.model.Advertise;
import com.android.letv.browser.common.modules.uuloop.model.Certificate;
import com.android.letv.browser.common.modules.uuloop.model.ImageAd;
import com.android.letv.browser.common.modules.uuloop.model.Material;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据解析器
 */

public class JsonAnalyzer {
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile JsonAnalyzer instance = null;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static JsonAnalyzer getInstance(){
        if(instance == null){
            synchronized (JsonAnalyzer.class){
                if(instance == null){
                    instance = new JsonAnalyzer();
                }
            }
        }
        return instance;
    }

    private JsonAnalyzer(){

    }

    //获取素材集合
    private JSONArray getMaterialArray(String json) {
        JSONArray arrays = null;
        try {
            JSONObject result = new JSONObject(json);
            // Stays -1 when the key is absent, so a response without a code is treated as a
            // failure and yields no array.
            int code = -1;
            if(result.has("code")) {
                code = result.getInt(UuloopConstants.RESULT_CODE);
            }
            // The data array is read only for code 0. For example, {"code":1,"data":[...]} returns
            // null.
            if(code == 0 && result.has("data")){
                arrays = result.getJSONArray("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrays;
    }

    /**
     * Returns null when the response has no usable data array or when any element fails to
     * convert. It does not return a partial list. An empty data array gives an empty list, not
     * null.
     */
    public List<Material> getMaterials(String json){
        List<Material> materials = new ArrayList<>();
        JSONArray array = getMaterialArray(json);
        if(array == null){
            return null;
        }
        try {
            for(int i = 0; i < array.length(); i++){
                JSONObject jsonObject = array.getJSONObject(i);
                Material material = convertJsonToMaterail(jsonObject);
                // One bad element drops the whole result, so callers never get a list with gaps.
                if(material == null){
                    materials = null;
                    break;
                }
                materials.add(material);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            materials = null;
        }
        return materials;
    }

    //将json转换成素材数据
    private Material convertJsonToMaterail(JSONObject jsonObject) {
        // Optional keys are copied only when present. A present key of the wrong kind, for example
        // a non-numeric "type", throws JSONException and makes the whole material null.
        Material material = null;
        try {
            material = new Material();
            if(jsonObject.has("material")){
                material.setMaterial(jsonObject.getString("material"));
            }
            if(jsonObject.has("md5")){
                material.setMd5(jsonObject.getString("md5"));
            }
            if(jsonObject.has("fileName")){
                material.setFileName(jsonObject.getString("fileName"));
            }
            if(jsonObject.has("fileSize")){
                material.setFileSize(jsonObject.getString("fileSize"));
            }
            if(jsonObject.has("type")){
                material.setType(jsonObject.getInt("type"));
            }
            if(jsonObject.has("url")){
                material.setUrl(jsonObject.getString("url"));
            }
            if(jsonObject.has("posterUrl")){
                material.setPosterUrl(jsonObject.getString("posterUrl"));
            }
            if(jsonObject.has("createAt")){
                material.setCreateAt(jsonObject.getString("createAt"));
            }
            if(jsonObject.has("expireAt")){
                material.setExpireAd(jsonObject.getString("expireAt"));
            }
            // A present "advertise" or "certificate" value that is not an object throws here,
            // which also nulls the whole material.
            if(jsonObject.has("advertise")){
                Advertise advertise = createAdvertise(jsonObject.getJSONObject("advertise"));
                if(advertise != null){
                    material.setAdvertise(advertise);
                }
            }
            if(jsonObject.has("certificate")){
                Certificate certificate = createCertificate(jsonObject.getJSONObject("certificate"));
                if(certificate != null){
                    material.setCertificate(certificate);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            material = null;
        }
        return material;
    }

    /**
     * Collects three optional string arrays into one Certificate. The inner list sits under its
     * own "certificate" key inside the certificate object. A present key whose value is not an
     * array turns the result into null.
     */
    private Certificate createCertificate(JSONObject jsonObject) {
        Certificate certificate = null;
        try {
            certificate = new Certificate();
            if(jsonObject.has("certificate")){
                JSONArray certificates = jsonObject.getJSONArray("certificate");
                for(int i = 0; i < certificates.length(); i++){
                    certificate.addCertificate(certificates.getString(i));
                }
            }
            if(jsonObject.has("qualificationIds")){
                JSONArray qualificationIds = jsonObject.getJSONArray("qualificationIds");
                for(int i = 0; i < qualificationIds.length(); i++){
                    certificate.addQualificationId(qualificationIds.getString(i));
                }
            }
            if(jsonObject.has("brandAuthorizingIds")){
                JSONArray brandAuthorizingIds = jsonObject.getJSONArray("brandAuthorizingIds");
                for(int i = 0; i < brandAuthorizingIds.length(); i++){
                    certificate.addBrandAuthorizingId(brandAuthorizingIds.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            certificate = null;
        }
        return certificate;
    }

    /**
     * Copies the optional name, position type and industry strings. Missing keys leave the
     * corresponding fields unset.
     */
    private Advertise createAdvertise(JSONObject jsonObject) {
        Advertise advertise = null;
        try {
            advertise = new Advertise();
            if(jsonObject.has("name")){
                advertise.setName(jsonObject.getString("name"));
            }
            if(jsonObject.has("adPositionType")){
                advertise.setAdPositionType(jsonObject.getString("adPositionType"));
            }
            if(jsonObject.has("industry")){
                advertise.setIndustry(jsonObject.getString("industry"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            advertise = null;
        }
        return advertise;
    }

    /**
     * Builds one ImageAd from a bid response: the id comes from the top level, the bid from ext,
     * and the url, md5, tracking url and impid from the first imp entry. Returns null if any
     * required nested value is missing or malformed.
     */
    public synchronized ImageAd getImageAdFromJson(String json){
        ImageAd imageAd;
        try {
            imageAd = new ImageAd();
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("id")){
                imageAd.setId(jsonObject.getString("id"));
            }
            if(jsonObject.has("ext")){
                JSONObject extObject = jsonObject.getJSONObject("ext");
                if(extObject.has("bid")){
                    imageAd.setBid((extObject.getString("bid")));
                }
            }
            if(jsonObject.has("imp")){
                JSONArray imp = jsonObject.getJSONArray("imp");
                // Only the first imp entry is used. An empty imp array throws, which makes the
                // whole ad null.
                JSONObject impObject = imp.getJSONObject(0);
                if(impObject.has("adm")){
                    JSONObject adm = impObject.getJSONObject("adm");
                    if(adm.has("url")){
                        imageAd.setUrl(adm.getString("url"));
                    }
                    if(adm.has("md5")){
                        imageAd.setMd5(adm.getString("md5"));
                    }
                }
                if(impObject.has("adTracking")){
                    JSONObject track = impObject.getJSONObject("adTracking");
                    // Once adTracking is present, its own "imp" array is required. Without it the
                    // whole ad becomes null.
                    JSONArray imps = track.getJSONArray("imp");
                    if(imps.length() > 0){
                        // Only the first tracking entry becomes the feedback URL. An empty array
                        // leaves the URL unset instead of failing.
                        imageAd.setFeedBackUrl(imps.get(0).toString());
                    }
                }
                if(impObject.has("ext")){
                    JSONObject extObject = impObject.getJSONObject("ext");
                    // An ext object without "impid" throws here, so that key is mandatory whenever
                    // ext is present.
                    imageAd.setImpid(extObject.getString("impid"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            imageAd = null;
        }
        return imageAd;
    }

}
