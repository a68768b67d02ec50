/*
 * Plain holder for one entry of the source list built by PlayUrlTask: a file name, a url, two user
 * agent strings and a usePath flag. String fields stay null until set, and usePath defaults to
 * false.
 */
package com.android.letv.browser.videoplayer.model;

public class VideoSource {
	
	private String fileName;
	private String url;
	private String userAgent;
	private String visitUserAgent;
	private boolean usePath;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setUsePath(boolean usePath) {
		this.usePath = usePath;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public String getVisitUserAgent() {
		return visitUserAgent;
	}
	public void setVisitUserAgent(String visitUserAgent) {
		this.visitUserAgent = visitUserAgent;
	}
}
