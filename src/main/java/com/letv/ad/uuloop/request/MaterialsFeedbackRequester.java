/*
 * Posts a JSON string to a caller-given URL through HttpUtil and attaches a "user-id" header whose
 * value comes from key. key should be called before request, since the header value is read when
 * the request is built.
 */
package com.letv.ad.uuloop.request;

import android.util.Log;

import com.letv.ad.uuloop.UUloopManager;
import com.letv.ad.uuloop.http.HttpParam;
import com.letv.ad.uuloop.http.HttpUtil;
import com.letv.ad.uuloop.param.Param;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MaterialsFeedbackRequester extends Requester{

	/**
	 * Stores the header value; later requests pick up the new value, and requests already sent
	 * keep the old one.
	 */
	public void key(String key){
		this.key = key;
	}
	
	private MaterialsFeedbackRequester() {
		// Assigned here because the field's null initializer runs first.
		builder = new OkHttpClient.Builder();
	}
	
	public static Requester createInstance(){
		return new MaterialsFeedbackRequester();
	}
	
	private OkHttpClient.Builder builder = null;
	
	@Override
	public void timeout(long time, TimeUnit unit) {
		
	}

	@Override
	public void request(Param param,final String url,final IRespondListener listener) {
		
	}

	@Override
	public void request(String json, String url, IRespondListener listener) {
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "check feedback json = "+json);
		}
		HttpParam httpParam = new HttpParam();
		httpParam.setUrl(url);
		httpParam.setJson(json);
		// Header name and value travel to HttpUtil inside HttpParam, together with the url and
		// body.
		httpParam.setHeaderKey("user-id");
		httpParam.setHeaderValue(key);
		HttpUtil.getInstance().post(httpParam, listener);
	}
	
	/**
	 * Null until key is called.
	 */
	private  String key;


}
