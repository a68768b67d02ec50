/*
 * Holds the error details read from a parse service reply; errorCode stays -1 when the reply gives
 * none or no reply arrived.
 */
package com.android.letv.browser.videoplayer.model;

public class ParseError {

	private int errorCode = -1;
	private String code;
	private String description;
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
