/*
 * Serves as the base for every request runner. The constructor picks the server host by the device
 * UI type, builds an HttpTransport for the given full URL, and sets the user agent and host on it.
 * Subclasses call the order setParams, then doWork (which runs doPostWork or doGetWork), then
 * their getters. The getters and the accessors here all read the response held by mTransport, so
 * they are only meaningful once doWork has run. getIptvServiceAddr gives the base URL that
 * subclasses join with their request path before calling super.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.letvmanager.LetvManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseRunner {
	public static final String KEY_CLIENT_ID = "client_id";
	public static final String KEY_CLIENT_SECRET = "client_secret";
	public static final String KEY_CODE = "code";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	public static final String KEY_FILE_300 = "file_300*300";
	public static final String KEY_LETV_UID = "letv_uid";
	public static final String KEY_NICK_NAME = "nickname";
	public static final String KEY_FILE_200 = "file_200*200";
	public static final String KEY_FILE_70 = "file_70*70";
	public static final String KEY_FILE_50 = "file_50*50";
	public static final String KEY_RESULT = "result";
	public static final String KEY_STATUS = "status";
	public static final String KEY_UID = "uid";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IP = "ip";
	public static final String KEY_ERRCODE = "error_code";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_REFRESHTOKEN = "refreshtoken";
	public static final String KEY_REDIRECT_URI = "redirect_uri";
	public static final String KEY_EMAIL = "email";
	protected static final String KEY_MOBILE = "mobile";

	public static final String PROTO_HTTP = "http://";
	public static final String PROTO_HTTPS = "https://";

	private static final String LETV_IPTV_SERVICE_ADDR = "sso.vendor.example";
	public static final String TYPE_CIBN = "cibn";
	/**
	 * This host replaces the default one when the UI type equals TYPE_CIBN, ignoring case.
	 */
	private static final String CIBN_LETV_IPTV_SERVICE_ADDR = "sso.partner.example";
	private static final String SERVER_URL = PROTO_HTTPS + LETV_IPTV_SERVICE_ADDR;
    private static final String CIBN_SERVER_URL = PROTO_HTTPS + CIBN_LETV_IPTV_SERVICE_ADDR;
    private static final String TAG = "AuthSDKBaseRunner1.4.2";

	private static String SERVICE_ADDR_KEY = "persist.letv.apiUrl";
	private static String SERVICE_IP_ADDR_KEY = "persist.letv.apiIp";

	/**
	 * The device key and user agent are read once per runner, in the constructor.
	 */
	protected String mDeviceKey;
	protected String mUA;
	protected HttpTransport mTransport;
	private Context mContext;
	private List<String> mIpList = new ArrayList<String>();

	public BaseRunner(String url, Context context) {
		mContext = context;
		mDeviceKey = LetvManager.getLetvDeviceKey();
		mUA = LetvManager.getLetvUA(mContext);
		String domain_string = LETV_IPTV_SERVICE_ADDR;
		// A null UI type keeps the default host.
		if (LetvManager.getLetvUiType() != null && TYPE_CIBN.equalsIgnoreCase(LetvManager.getLetvUiType())) {
			domain_string = CIBN_LETV_IPTV_SERVICE_ADDR;
		}
		// The host string is split on commas, so a comma-separated string would yield several
		// entries in the list; a single host yields one. setHost still receives the whole unsplit
		// string.
		String[] domains = domain_string.split(",");
		mIpList.clear();
		for (int i = 0; i < domains.length; i++) {
			mIpList.add(domains[i]);
		}
		mTransport = new HttpTransport(url, mIpList, domain_string);//设置HttpTransport
		mTransport.setUA(mUA);
		mTransport.setHost(domain_string);
	}

    protected static String getIptvServiceAddr(Context context, String protocol) {
        if (!PROTO_HTTP.equals(protocol) && !PROTO_HTTPS.equals(protocol)) {
            throw new IllegalArgumentException();
        }

        return (LetvManager.getLetvUiType() != null &&
                TYPE_CIBN.equalsIgnoreCase(LetvManager.getLetvUiType())) ?
                CIBN_SERVER_URL : SERVER_URL;
    }

	public abstract void doWork();

	protected void doPostWork() {
		if (mTransport != null) {
			mTransport.doPost();
			Log.i(TAG, "doPostWork finished");
		}
	}

	protected void doGetWork() {
		if (mTransport != null) {
			mTransport.doGet();
			Log.i(TAG, "doGetWork finished");
		}
	}

	protected Context getContext() {
		return mContext;
	}

	protected String getDeviceKey() {
		Log.d(TAG, "======getDeviceKey======"+mDeviceKey);
		// A null device key comes back as "".
		return (mDeviceKey != null ? mDeviceKey : "");
	}

	public Boolean getResult() {
		return mTransport.getBooleanResponse(KEY_RESULT);
	}

	/**
	 * The result is -1 when the "code" field is missing or not numeric, because Integer.parseInt
	 * throws NumberFormatException on both null and non-digits.
	 */
	public int getResultCode() {
		String responseCode = mTransport.getStrResponse("code");
		int resultCode = -1;
		try {
			resultCode = Integer.parseInt(responseCode);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	public String getMessage() {
		return mTransport.getStrResponse(KEY_MESSAGE);
	}

	public String getErrCode() {
		return mTransport.getStrResponse(KEY_ERRCODE);
	}

	public String getResponseStr() {
		return mTransport.getResponseStr();
	}

	/**
	 * Mobile is preferred over email, and the text "null", which is how a JSON null reads through
	 * getString, counts as absent. So mobile "null" with a set email returns the email. If the
	 * mobile key is missing entirely, getString throws and the result is null, even when an email
	 * is present.
	 */
	public static String parseLoginName(String dataStr) {
		if (!TextUtils.isEmpty(dataStr)) {
			try {
				String login_name = null;
				JSONObject dataJsonObj = new JSONObject(dataStr);
				String mobile = dataJsonObj.getString(KEY_MOBILE);
				if (!TextUtils.isEmpty(mobile) && !"null".equals(mobile)) {
					login_name = mobile;
				} else {
					String email = dataJsonObj.getString(KEY_EMAIL);
					if (!TextUtils.isEmpty(email) && !"null".equals(email)) {
						login_name = email;
					}
				}
				return login_name;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}


}
