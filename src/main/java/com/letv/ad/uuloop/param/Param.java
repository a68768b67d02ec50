package com.letv.ad.uuloop.param;

/**
 * The body of a request, sent as JSON.
 */
public abstract class Param {
	public abstract String toJson();
}
