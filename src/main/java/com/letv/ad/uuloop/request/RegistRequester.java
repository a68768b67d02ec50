/*
 * Registers a device by sending its JSON parameters as an HTTP PUT with a "user-id" header taken
 * from key. The Param overload serializes the parameter and delegates to HttpUtil's put. The
 * String overload and testRegist build an OkHttp client from this instance's builder and enqueue
 * the call, which hands results to the listener on OkHttp's threads. Call key before any request,
 * since the header is filled in when the request is built, and call timeout first so it is
 * included in the builder's snapshot.
 */
package com.letv.ad.uuloop.request;

import android.util.Log;

import com.letv.ad.uuloop.UUloopManager;
import com.letv.ad.uuloop.http.HttpParam;
import com.letv.ad.uuloop.http.HttpUtil;
import com.letv.ad.uuloop.param.Param;
import com.letv.ad.uuloop.param.RegistParam;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegistRequester extends Requester{
	
	/**
	 * Base URL for testRegist, which appends "/api/uubox/" and the device id.
	 */
	public static final String TEST_HOST = "http://203.0.113.10:18087";

	private RegistRequester() {
	}
	
	public static Requester createInstance(){
		return new RegistRequester();
	}
	
	/**
	 * Each request takes a snapshot of this builder with build(), so a timeout change applies only
	 * to requests started afterward.
	 */
	private OkHttpClient.Builder builder = new OkHttpClient.Builder();

	@Override
	public void timeout(long time, TimeUnit unit) {
		// Only the connect timeout changes; read and write timeouts keep OkHttp's defaults.
		builder.connectTimeout(time, unit);	
	}
	
	public void key(String key){
		this.key = key;
	}
	
	/**
	 * The user-id header value, shared by every request path in this class.
	 */
	private  String key;

	/**
	 * Goes through HttpUtil's put, so the builder above does not apply to this path.
	 */
	@Override
	public void request(Param param,final String url,final IRespondListener listener) {
		String json = param.toJson();
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "regist json = "+json+" url = "+url);
		}
		HttpParam httpParam = new HttpParam();
		httpParam.setJson(json);
		httpParam.setUrl(url);
		httpParam.setHeaderKey("user-id");
		httpParam.setHeaderValue(key);
		HttpUtil.getInstance().put(httpParam, listener);
	}
	
	@Override
	public void request(String json, final String url,final IRespondListener listener) {
		OkHttpClient client = builder.build();
		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "regist json = "+json+" url = "+url);
		}
		RequestBody requestBody = RequestBody.create(mediaType, json);
		Request.Builder requestBuilder = new Request.Builder();
		// The header, URL and PUT body are all set on one builder and assembled together by
		// build().
		Call call = client.newCall(requestBuilder
				.addHeader("user-id", key)//设置 头部 
				.url(url)
				.put(requestBody)
				.build());
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Read before the status check so a non-2xx reply still reaches onError as text.
				String content = response.body().string();
				if(UUloopManager.isDebug()){
					Log.i("uuloop", "onResponse content = "+content);
				}
				if(response.isSuccessful()){
					listener.onSuccess(content);
				}else{
					listener.onError(content);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				if(UUloopManager.isDebug()){
					Log.e("uuloop", "", e);
				}
				// A SocketTimeoutException, or an IOException caused by one, counts as a timeout. Other
				// failures pass a possibly null message to onError.
				if(e instanceof SocketTimeoutException||e.getCause() instanceof SocketTimeoutException){
					listener.onTimeOut(e);
				}else{
					listener.onError(e.getMessage());
				}
			}
		});	
	}
	
	/**
	 * Like request(String,...), but it serializes registParam itself and always targets TEST_HOST
	 * plus "/api/uubox/" plus the device id; for example, device id "abc" gives TEST_HOST +
	 * "/api/uubox/abc".
	 */
	public void testRegist(RegistParam registParam,final IRespondListener listener) {
		OkHttpClient client = builder.build();
		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		String json = registParam.toJson();
		RequestBody requestBody = RequestBody.create(mediaType, json);
		Request.Builder requestBuilder = new Request.Builder();
		String url = TEST_HOST+"/api/uubox/"+registParam.deviceId();
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "regist json = "+json+" url = "+url);
		}
		Call call = client.newCall(requestBuilder
				.addHeader("user-id", key)//设置 头部 
				.url(url)
			.put(requestBody)
			.build());
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String content = response.body().string();
				if(UUloopManager.isDebug()){
					Log.i("uuloop", "onResponse content = "+content);
				}
				if(response.isSuccessful()){
					listener.onSuccess(content);
				}else{
					listener.onError(content);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				if(UUloopManager.isDebug()){
					Log.e("uuloop", "", e);
				}
				// Same split as request(String,...): a direct or wrapped SocketTimeoutException
				// goes to onTimeOut, and anything else goes to onError.
				if(e instanceof SocketTimeoutException||e.getCause() instanceof SocketTimeoutException){
					listener.onTimeOut(e);
				}else{
					listener.onError(e.getMessage());
				}
			}
		});	
	}

}
