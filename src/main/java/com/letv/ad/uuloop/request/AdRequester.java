/*
 * Sends ad bid requests as JSON POSTs and reports each outcome through an IRespondListener. The
 * Param overload serializes the parameter and hands the body to the shared HttpUtil helper. The
 * String overload and testRequest instead build an OkHttp client from this instance's builder and
 * enqueue the call themselves. timeout only changes the builder, so it must be called before a
 * request for that request to use it, and OkHttp runs the callbacks on its own threads, not the
 * caller's.
 */
package com.letv.ad.uuloop.request;

import android.util.Log;

import com.letv.ad.uuloop.UUloopManager;
import com.letv.ad.uuloop.http.HttpParam;
import com.letv.ad.uuloop.http.HttpUtil;
import com.letv.ad.uuloop.param.AdRequestParam;
import com.letv.ad.uuloop.param.Param;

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

public class AdRequester extends Requester{
		
	/**
	 * Base URL that testRequest appends "/bid" to; the request overloads use the caller's url
	 * instead.
	 */
	public static final String TEST_HOST = "http://203.0.113.10:13002";
	
	/**
	 * Private so instances come only from createInstance, which RequesterFactory calls for
	 * TYPE_AD_REQUEST.
	 */
	private AdRequester(){		
	}
	
	public static Requester createInstance(){
		return new AdRequester();
	}
	
	/**
	 * Keeps timeout settings across calls; each request calls build() to take a snapshot, so a
	 * timeout set after a call is enqueued does not change that call.
	 */
	private OkHttpClient.Builder builder = new OkHttpClient.Builder();

	@Override
	public void timeout(long time, TimeUnit unit) {
		// Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
		builder.connectTimeout(time, unit);	
	}

	/**
	 * Goes through HttpUtil, not the builder above, so its timeout and threading are whatever
	 * HttpUtil applies.
	 */
	@Override
	public void request(Param param,final String url,final IRespondListener listener) {
		HttpParam httpParam = new HttpParam();
		httpParam.setUrl(url);
		// Serialized once and reused for both the body and the debug log.
		String json = param.toJson();
		httpParam.setJson(json);
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "request json = "+json);
		}
		HttpUtil.getInstance().post(httpParam, listener);
	}
	
	@Override
	public void request(String json,final String url,final IRespondListener listener) {
		OkHttpClient client = builder.build();
		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "request json = "+json);
		}
		// The charset in the media type makes the string go out encoded as UTF-8.
		RequestBody requestBody = RequestBody.create(mediaType, json);
		Request.Builder requestBuilder = new Request.Builder();
		Call call = client.newCall(requestBuilder.url(url)
		.post(requestBody)
		.build());
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read before the status check so that a non-2xx reply still reaches
				// onError as text.
				String content = response.body().string();
				if(UUloopManager.isDebug()){
					Log.i("uuloop", "onResponse content = "+content);
				}
				// isSuccessful means a status from 200 to 299; for example a 404 sends its body to
				// onError, while a 204 sends an empty string to onSuccess.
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
				// A SocketTimeoutException, or an IOException caused by one, goes to onTimeOut.
				// Any other failure passes its message, which may be null, to onError.
				if(e instanceof SocketTimeoutException||e.getCause() instanceof SocketTimeoutException){
					listener.onTimeOut(e);
				}else{
					listener.onError(e.getMessage());
				}
			}
		});	
	}
	
	/**
	 * Same flow as request(String,...), but it serializes the AdRequestParam itself and always
	 * posts to TEST_HOST plus "/bid".
	 */
	public void testRequest(AdRequestParam param,final IRespondListener listener) {
		OkHttpClient client = builder.build();
		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		String json = param.toJson();
		String url = TEST_HOST+"/bid";
		if(UUloopManager.isDebug()){
			Log.i("uuloop", "request json = "+json);
		}
		RequestBody requestBody = RequestBody.create(mediaType, json);
		Request.Builder requestBuilder = new Request.Builder();
		Call call = client.newCall(requestBuilder.url(url)
		.post(requestBody)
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
				// Same split as the other overload: a direct or wrapped SocketTimeoutException
				// goes to onTimeOut, everything else goes to onError.
				if(e instanceof SocketTimeoutException||e.getCause() instanceof SocketTimeoutException){
					listener.onTimeOut(e);
				}else{
					listener.onError(e.getMessage());
				}
			}
		});	
	}
	
	
}
