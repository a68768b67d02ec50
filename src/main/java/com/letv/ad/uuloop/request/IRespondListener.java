/*
 * Receives a request's outcome: success body, error text, or timeout exception.
 */
package com.letv.ad.uuloop.request;

public interface IRespondListener {
	
	void onError(String error);

	void onSuccess(String json);
	
	void onTimeOut(Exception e);
}
