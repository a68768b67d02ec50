/*
 * Turns a VAST ad response delivered as JSON into a VASTInfo tree. parseAd reads the whole stream
 * into one string, copies the top-level fields of the "vast" object and hands its "Ad" array to
 * parseAdList. parseAdList builds one AdData per entry, links each back to the shared VASTInfo and
 * passes its "InLine" object to parseInLine. parseInLine walks the impressions and creatives,
 * calling parseLinearAd or parseNonLinearAds for each creative that carries those keys. Both of
 * those parse the AdParameters string a second time as JSON to pull out an optional media URL.
 */
package com.letv.adlib.model.parsers;

import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.AdParameters;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.InLine;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.NonLinearAdsDef;
import com.letv.adlib.model.ad.vast.StaticResource;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.ad.vast.VideoClick;
import com.letv.adlib.model.utils.MediaTypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VASTDataJSONParser {

    /**
     * Throws on any read error, or when the root, the "vast" object, any of its five string fields
     * or its "Ad" array is absent. Errors inside a single ad entry are handled by parseAdList
     * instead.
     */
    public static VASTInfo parseAd(InputStream is) throws Exception{
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();

        String line;
        try {
            // Lines are concatenated with their line breaks dropped, which JSON tolerates between
            // tokens.
            line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing the reader also closes the caller's stream, whether reading succeeded or
            // failed, so the stream cannot be reused after this call.
            reader.close();
        }

        String jasonStr = builder.toString();
        JSONObject jsonData = new JSONObject(jasonStr);

        VASTInfo vi = new VASTInfo();
        
        JSONObject vast = jsonData.getJSONObject("vast");
        vi.ip=vast.getString("ip");
        vi.area_id=vast.getString("area_id");
        vi.code=vast.getString("code");
        vi.version=vast.getString("version");
        vi.stime=vast.getString("stime");
        
        // The VASTInfo is passed down so every AdData can refer back to the response it came from.
        vi.adDatas = parseAdList(vast.getJSONArray("Ad"),vi);

        return vi;
    }

    /**
     * Builds one AdData per array element, with the list capacity preset to the array length.
     */
    private static ArrayList<AdData> parseAdList(JSONArray ads,VASTInfo vastinfo) {
        int lens = ads.length();
        ArrayList<AdData> list = new ArrayList<AdData>(lens);
        for (int index = 0; index < lens; index++) {
            
            AdData adData = new AdData();
            try {
                JSONObject ad = ads.getJSONObject(index);
                adData.id=ad.getString("id");
                adData.order_id=ad.getString("order_id");
                adData.order_item_id=ad.getString("order_item_id");
                adData.cuepoint_type=ad.getString("cuepoint_type");
                adData.impression_id=ad.getString("impression_id");
                adData.vastInfo=vastinfo;
                adData.InLine = parseInLine(ad.getJSONObject("InLine"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (adData != null)
                list.add(adData);
        }
        return list;
    }

    /**
     * Requires "AdSystem" with a "cdata" string, an "Impression" array and "Creatives"."Creative".
     * Any missing key throws, and the exception reaches the catch in parseAdList.
     */
    private static InLine parseInLine(JSONObject inlineV) throws JSONException {
        InLine inline = new InLine();
        inline.AdSystem = inlineV.getJSONObject("AdSystem").getString("cdata");

        JSONArray impressionsV = inlineV.getJSONArray("Impression");
        int lens = impressionsV.length();
        ArrayList<Impression> impressions = new ArrayList<Impression>(lens);
        for (int index = 0; index < lens; index++) {
            JSONObject impv = impressionsV.getJSONObject(index);
            Impression impres = new Impression(impv.getString("cdata"));
            impressions.add(impres);
        }
        inline.impressions = impressions;

        JSONArray creativesV = inlineV.getJSONObject("Creatives").getJSONArray("Creative");
        int creLens = creativesV.length();
        ArrayList<Creative> creatives = new ArrayList<Creative>(creLens);
        for (int i = 0; i < creLens; i++) {
            JSONObject creativeV = creativesV.getJSONObject(i);
            Creative cre = new Creative();
            cre.id = creativeV.getString("id");
            // A creative may carry a linear part, a non-linear part, both or neither, and absent
            // parts leave those fields untouched. Both helpers receive the creative object itself
            // and look up their own key in it.
            if (creativeV.has("Linear")) {
                cre.Linear = parseLinearAd(creativeV);
            }

            if (creativeV.has("NonLinearAds")) {
                cre.NonLinearAds = parseNonLinearAds(creativeV);
            }
            creatives.add(cre);
        }
        inline.Creatives = creatives;

        return inline;
    }

    /**
     * Duration, adzone_id, AdParameters, VideoClicks with its ClickTracking array and
     * ClickThrough, and TrackingEvents with its Tracking array are all required. A missing one
     * throws.
     */
    private static LinearAd parseLinearAd(JSONObject lvideoads) throws JSONException {
        LinearAd ad = new LinearAd();
        JSONObject lv = lvideoads.getJSONObject("Linear");
        ad.Duration=lv.getString("Duration");
        ad.adzone_id=lv.getString("adzone_id");
        ad.adParameters=new AdParameters(lv.getString("AdParameters"));
        
        //url resolve
        JSONObject urlo = new JSONObject(ad.adParameters.content);
        // The AdParameters text is itself a JSON document, so it is parsed again above, and a
        // non-JSON value throws. MediaFiles holds at most one entry, built from its "url", and
        // stays empty when there is none.
        ad.MediaFiles=new ArrayList<MediaFile>();
        if( urlo.has("url") ){
            String curl=urlo.getString("url");
            // The media type is derived from the URL by MediaTypeUtil rather than read from the
            // response.
            String ct=MediaTypeUtil.getResourceType(curl);
            MediaFile mf=new MediaFile();
            mf.type=ct;
            mf.fileURL=curl;
            ad.MediaFiles.add(mf);
        }
        //click
        VideoClick vc=new VideoClick();
        JSONObject vcks=lv.getJSONObject("VideoClicks");
        JSONArray clickTrackingsV = vcks.getJSONArray("ClickTracking");
        // Each ClickTracking element is an object whose "cdata" string is the tracking URL, and
        // only those strings are kept.
        int lens = clickTrackingsV.length();
        ArrayList<String> clickTrackings = new ArrayList<String>(lens);
        for (int i = 0; i < lens; i++) {
            JSONObject CT = clickTrackingsV.getJSONObject(i);
            if( CT!=null ){
                clickTrackings.add(CT.getString("cdata"));
            }
        }
        vc.clickTrackings=clickTrackings;
        vc.clickThrough=new ClickThrough(vcks.getString("ClickThrough"));
        ad.VideoClicks=vc;
        //life cycle
        JSONObject trks=lv.getJSONObject("TrackingEvents");
        if( trks!=null ){
            JSONArray trkv=trks.getJSONArray("Tracking");
            int len=trkv.length();
            ArrayList<Tracking> ts=new ArrayList<Tracking>(len);
            for(int index=0;index<len;++index){
                Tracking t=new Tracking();
                JSONObject o=trkv.getJSONObject(index);
                t.event=o.getString("event");
                // offset is optional and stays unset when absent, while event and cdata are
                // required. For example {"event":"start","cdata":"u"} yields a Tracking with event
                // start, url u and no offset.
                if( o.has("offset") ){
                    t.offset=o.getString("offset");
                }
                t.url=o.getString("cdata");
                ts.add(t);
            }
            ad.TrackingEvents=ts;
        }
        return ad;
    }
    
    /**
     * Reads every NonLinear element of "NonLinearAds", in which adzone_id, minSuggestedDuration
     * and AdParameters are required. An error in any element aborts the whole creative and
     * therefore the ad.
     */
    private static NonLinearAdsDef parseNonLinearAds(JSONObject nonVideodV) throws JSONException {
        NonLinearAdsDef nlad = new NonLinearAdsDef();
        JSONArray nonlinearv = nonVideodV.getJSONObject("NonLinearAds").getJSONArray("NonLinear");
        int lens = nonlinearv.length();
        ArrayList<NonLinearAd> nls = new ArrayList<NonLinearAd>(lens);
        for (int i = 0; i < lens; i++) {
            JSONObject nad = nonlinearv.getJSONObject(i);
            NonLinearAd  nla=new NonLinearAd();
            nla.adzone_id=nad.getString("adzone_id");
            nla.minSuggestedDuration=nad.getString("minSuggestedDuration");
            String adp=nad.getString("AdParameters");
            nla.adParameters=new AdParameters( adp );
            // The click-through is optional and stays unset when the key is absent.
            if( nad.has("NonLinearClickThrough")){
                nla.NonLinearClickThrough=new ClickThrough( nad.getString("NonLinearClickThrough") );
            }
            
            //url resolve
            JSONObject urlo = new JSONObject(adp);
            // As for linear ads, the AdParameters string is parsed as JSON. A "url" becomes the
            // static resource with its derived type; otherwise staticResource is left unset.
            if( urlo.has("url") ){
                String curl=urlo.getString("url");
                String ct=MediaTypeUtil.getResourceType(curl);
                StaticResource sr=new StaticResource(curl,ct);
                nla.staticResource=sr;
            }           
            nls.add(nla);
        }
        
        nlad.items=nls;
        return nlad;
    }
}
