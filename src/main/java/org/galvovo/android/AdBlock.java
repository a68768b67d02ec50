/*
 * Wraps an ABPEngine to decide whether a request should be blocked and to serve element-hiding
 * selectors and subscription control. matches turns a url and its parameters into a key and
 * records which referrer it came from in a bounded cache. It then guesses a content type and walks
 * that cache back from the referrer to build a chain for the engine. startEngine must run before
 * any method that uses mEngine, and stopEngine disposes the engine so a later startEngine can
 * create a fresh one.
 */
package org.galvovo.android;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.galvovo.libadblockplus.FilterEngine;

public class AdBlock
{
	@SuppressWarnings("unused")
	private static final String TAG = AdBlock.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean LOGD = false;
	private static final Pattern RE_JS = Pattern.compile("\\.js$", Pattern.CASE_INSENSITIVE);
	private static final Pattern RE_CSS = Pattern.compile("\\.css$", Pattern.CASE_INSENSITIVE);
	private static final Pattern RE_IMAGE = Pattern.compile("\\.(?:gif|png|jpe?g|bmp|ico)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern RE_FONT = Pattern.compile("\\.(?:ttf|woff)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern RE_HTML = Pattern.compile("\\.html?$", Pattern.CASE_INSENSITIVE);
	/**
	 * Shared across matches calls, it maps each request key to the referrer seen with it, so later
	 * requests can be traced back through earlier ones.
	 */
	private final ReferrerMappingCache referrerMapping = new ReferrerMappingCache();
	private Context mContext;
	private ABPEngine mEngine;

	public AdBlock(Context context) {
		mContext = context;
	}

	public void startEngine() {
		// The guard makes repeated calls do nothing while an engine exists; its data lives under
		// the app's files directory.
		if (mEngine == null) {
			String basePath = mContext.getFilesDir().getAbsolutePath();
			mEngine = ABPEngine.create(mContext, ABPEngine.generateAppInfo(mContext), basePath);
			mEngine.getRecommendedSubscriptions();
		}
	}

	public void stopEngine() {
		if (mEngine != null) {
			mEngine.dispose();
			// Clearing the field lets startEngine build a new engine after a stop.
			mEngine = null;
		}
	}

	public boolean matches(String url, String urlParams, String referrer, String contentType) {
		String key = url;
		if (urlParams != null && urlParams.length() != 0)
			key += "?" + urlParams;

		/* If possible get a mapping between what we got and referrer */
		if (referrer != null && referrer.length() != 0)
		{
			// Only non-empty referrers are stored; a later request whose referrer equals this key
			// can then be followed one step further back.
			referrerMapping.put(key, referrer);
		}

		/* Guess the content type from the MIME type first, then from the file extension */
		FilterEngine.ContentType cls = null;

		if (contentType != null)
		{
			// contains() allows parameters after the MIME type, so "text/css; charset=utf-8" still
			// gives STYLESHEET.
			if (contentType.contains("text/css")) {
				cls = FilterEngine.ContentType.STYLESHEET;
			} else if (contentType.contains("image/*")) {
				cls = FilterEngine.ContentType.IMAGE;
			} else if (contentType.contains("text/html")) {
				cls = FilterEngine.ContentType.SUBDOCUMENT;
			}
		}

		// The file extension is used only when the MIME type was null or matched none of the three
		// checks.
		if (cls == null)
		{
			if (RE_JS.matcher(url).find())
			{
				cls = FilterEngine.ContentType.SCRIPT;
			}
			else if (RE_CSS.matcher(url).find())
			{
				cls = FilterEngine.ContentType.STYLESHEET;
			}
			else if (RE_IMAGE.matcher(url).find())
			{
				cls = FilterEngine.ContentType.IMAGE;
			}
			else if (RE_FONT.matcher(url).find())
			{
				cls = FilterEngine.ContentType.FONT;
			}
			else if (RE_HTML.matcher(url).find())
			{
				cls = FilterEngine.ContentType.SUBDOCUMENT;
			}
		}

		if (cls == null)
		{
			// OTHER is the fallback, so the engine always gets a non-null type.
			cls = FilterEngine.ContentType.OTHER;
		}

		List<String> referrerChain = buildReferrerChain(referrer);
		String[] referrerChainArr = referrerChain.toArray(new String[referrerChain.size()]);
		return mEngine.matches(key, cls, referrerChainArr);
	}

	/**
	 * Walk through the mapping cache and build a best-effort list of referrers.
	 */
	private List<String> buildReferrerChain(String referrer) {
		List<String> referrerChain = new ArrayList<String>();

		/** Limit the depth to prevent endless loops on circular references. */
		int depth = 0;

		// The check runs before the increment, so at most 10 referrers are collected, and a cycle
		// such as A→B→A stops after 10 steps.
		while (depth++ < 10 && referrer != null)
		{
			// Inserting at the front orders the list from the farthest known ancestor to the
			// direct referrer: with R→P stored and P unmapped, the list becomes [R], then [P, R].
			referrerChain.add(0, referrer);
			// This lookup also marks the entry as recently used in the access-ordered cache.
			referrer = referrerMapping.get(referrer);
		}
		return referrerChain;
	}

	public List<String> getElementHidingSelectors(String url) {
		String host = getHostFrom(url);
		return mEngine.getElementHidingSelectors(host);
	}

	/* Only one url can be chosen yet */
	public void setSubscription(String url) {
		mEngine.setSubscription(url);
	}

	public void refreshSubscription() {
		mEngine.refreshSubscriptions();
	}

	/* Only one url can be chosen yet */
	public void refreshSubscription(String url) {
		Subscription[] subscriptions = mEngine.getListedSubscriptions();
		if (subscriptions != null && subscriptions.length > 0) {
			// Only the first listed subscription is compared, and the url is set only when it
			// differs from it.
			if (!url.equals(subscriptions[0].url)) {
				setSubscription(url);
			}
		}

		// The refresh runs whether or not the subscription was changed.
		refreshSubscription();
	}

	public String getHostFrom(String url) {
		URL urlObj = null;
		try {
			urlObj = new URL(url);
			String host = urlObj.getHost();
			if (host.startsWith("www."))
				host = host.substring(4);
			return host;
		} catch (MalformedURLException e) {
			// The checked exception is rethrown unchecked, keeping the cause.
			throw new IllegalArgumentException("Unable to parse URL: " + url, e);
		}
	}

	private static class ReferrerMappingCache extends LinkedHashMap<String, String>
	{
		private static final int MAX_SIZE = 5000;
		private static final long serialVersionUID = 1;

		/**
		 * Access order true means both put and get refresh an entry, so entries still being walked
		 * stay in the cache longest.
		 */
		public ReferrerMappingCache()
		{
			/* access-ordered map, so the least recently used entry is evicted first */
			super(MAX_SIZE + 1, 0.75f, true);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
		{
			// Called after each insert, so once a put brings the size to 5001 the least recently
			// used entry is dropped, keeping at most 5000.
			return size() > MAX_SIZE;
		}
	}
}
