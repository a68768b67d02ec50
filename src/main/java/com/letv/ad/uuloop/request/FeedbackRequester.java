/*
 * Sends feedback as HTTP GETs to a caller-supplied URL and reports results through an
 * IRespondListener. The Param overload ignores its parameter and builds its client from this
 * instance's builder, so a prior timeout call applies to it. The String overload ignores the json
 * and delegates to HttpUtil's get.
 */
package com.letv.ad.uuloop.request;

import android.util.Log;

import com.letv.ad.uuloop.UUloopManager;
import com.letv.ad.uuloop.http.HttpUtil;
import com.letv.ad.uuloop.param.Param;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedbackRequester extends Requester{


	private FeedbackRequester() {
		// The declaration's null initializer runs before the constructor body, so assigning the
		// builder here is what leaves it set.
		builder = new OkHttpClient.Builder();
	}
	
	public static Requester createInstance(){
		return new FeedbackRequester();
	}
	
	private OkHttpClient.Builder builder = null;
	
	@Override
	public void timeout(long time, TimeUnit unit) {
		builder.connectTimeout(time, unit);
	}

	@Override
	public void request(Param param,final String url,final IRespondListener listener) {
		Request.Builder requestBuilder = new Request.Builder();
		// A new client is built per call, taking whatever connect timeout was set before this
		// point.
		Call call = builder.build().newCall(requestBuilder.url(url)
		.get()
		.build());
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Read before the status check so a non-2xx body reaches onError as text.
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
				// A direct or wrapped socket timeout goes to onTimeOut; any other failure passes a
				// possibly null message.
				if(e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException){
					listener.onTimeOut(e);
				}else{
					listener.onError(e.getMessage());
				}
			}
		});	
	}

	@Override
	public void request(String json, String url, IRespondListener listener) {
		HttpUtil.getInstance().get(url, listener);
	}

}
