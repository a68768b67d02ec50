/*
 * Base type that RequesterFactory returns: set a timeout, then send either a Param or a ready JSON
 * string.
 */
package com.letv.ad.uuloop.request;

import com.letv.ad.uuloop.param.Param;

import java.util.concurrent.TimeUnit;

public abstract class Requester {
	
	public abstract void timeout(long time, TimeUnit unit);
	
	public abstract void request(Param param,String url,IRespondListener listener);

	public abstract void request(String json,String url,IRespondListener listener);
	
}
