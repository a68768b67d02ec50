/*
 * A checked exception carrying a message, a cause, or both; each constructor passes its arguments
 * straight to Exception, so callers must catch or declare it.
 */
package com.letv.ad.uuloop.exception;

public class NeedParamException extends Exception {

	/**
	 * @param detailMessage
	 * @param throwable
	 */
	public NeedParamException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	/**
	 * @param detailMessage
	 */
	public NeedParamException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * @param throwable
	 */
	public NeedParamException(Throwable throwable) {
		super(throwable);
	}
}
