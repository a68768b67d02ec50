/*
 * Posts a JSON string to a caller-given URL through HttpUtil, with a "user-id" header carrying the
 * value set by key, so key should be called first.
 */
package com.letv.ad.uuloop.request;

import android.util.Log;

import com.letv.ad.uuloop.UUloopManager;
import com.letv.ad.uuloop.http.HttpParam;
import com.letv.ad.uuloop.http.HttpUtil;
import com.letv.ad.uuloop.param.Param;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MaterialsRequester extends Requester{

	/**
	 * Read by request(String,...) at call time and null until key is called.
	 */
	private  String key;
	
	private MaterialsRequester() {
		// Assigned here because the field's null initializer runs before the constructor body.
		builder = new OkHttpClient.Builder();
	}
	
	public static Requester createInstance(){
		return new MaterialsRequester();
	}
	
	private OkHttpClient.Builder builder = null;
	
	/**
	 * Later requests use the new value; earlier ones keep the value they were built with.
	 */
	public void key(String key){
		this.key = key;
	}
	
	@Override
	public void timeout(long time, TimeUnit unit) {
		builder.connectTimeout(time, unit);
	}

	@Override
	public void request(Param param,final String url,final IRespondListener listener) {
		
	}

	@Override
	public void request(String json, String url, IRespondListener listener) {
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "check json = "+json);
		}
		HttpParam httpParam = new HttpParam();
		httpParam.setJson(json);
		httpParam.setUrl(url);
		// The header goes to HttpUtil through HttpParam along with the url and JSON body.
		httpParam.setHeaderKey("user-id");
		httpParam.setHeaderValue(key);
		HttpUtil.getInstance().post(httpParam, listener);
	}

}
