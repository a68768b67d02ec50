/*
 * Maps a request type code to a new Requester instance and returns a fresh object on every call.
 * key is not part of Requester, so callers must cast to the concrete class to set it.
 */
package com.letv.ad.uuloop.request;

public class RequesterFactory {
	
	public static final int TYPE_REGIST = 11;
	
	public static final int TYPE_AD_REQUEST = 12;
	
	public static final int TYPE_FEEDBACK = 13;
	
	public static final int TYPE_MATERIALS= 14;

	public static final int TYPE_MATERIALS_FEEDBACK = 15;
	
	public static Requester createRequester(int type){
		Requester requester = null;
		switch (type) {
		case TYPE_REGIST:
			requester = RegistRequester.createInstance();
			break;
		case TYPE_AD_REQUEST:
			requester = AdRequester.createInstance();
			break;
		case TYPE_FEEDBACK:
			requester = FeedbackRequester.createInstance();
			break;
		case TYPE_MATERIALS:
			requester = MaterialsRequester.createInstance();
			break;
		case TYPE_MATERIALS_FEEDBACK:
			requester = MaterialsFeedbackRequester.createInstance();
			break;
		// Any other code, such as 10 or 16, leaves requester null, so callers must check the
		// result.
		default:
			break;
		}
		return requester;
	}
	
}
