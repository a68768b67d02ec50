/*
 * Runs JSON HTTP GET, POST and PUT requests in the background and reports each result to an
 * IRespondListener. Each method wraps the request in a Runnable, then either submits it to a
 * shared HttpThreadPool or starts a new thread, depending on a flag held by the single lazily
 * created instance. A 200 body is read into one string for onSuccess; other codes and exceptions
 * go to onError, and SocketTimeoutException goes to onTimeOut. The flag and the pool are read when
 * a request starts, so changes affect only later requests.
 */
package com.letv.ad.uuloop.http;

import com.letv.ad.uuloop.request.IRespondListener;
import com.letv.ad.uuloop.thread.HttpThreadPool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class HttpUtil {

	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully built
	 * object.
	 */
	private static volatile HttpUtil instance = null;
	/**
	 * Pool use is on by default, on the default pool (2 core threads, at most 4, idle ones kept
	 * 3 s) until initThreadPool sets another.
	 */
	private boolean mShouldUseThreadPool = true;
	private HttpThreadPool mPool = new HttpThreadPool(2, 4, 3000L, TimeUnit.MILLISECONDS);

	private HttpUtil() {}

	public static HttpUtil getInstance() {
		if (instance == null) {
			synchronized (HttpUtil.class) {
				// This second check inside the lock stops two threads that both passed the outer
				// check from each creating an instance.
				if (instance == null) {
					instance = new HttpUtil();
				}
			}
		}
		return instance;
	}

	public void setShouldUseThreadPool(boolean shouldUseThreadPool) {
		this.mShouldUseThreadPool = shouldUseThreadPool;
	}

	public void initThreadPool(final int corePoolSize,
			final int maximumPoolSize, final long keepAliveTime,
			final TimeUnit unit) {
		// Only the reference is swapped, and tasks already submitted to the old pool stay there.
		mPool = new HttpThreadPool(corePoolSize, maximumPoolSize,
				keepAliveTime, unit);
	}
	
	/**
	 * The listener is called on the worker thread, not the caller's. A malformed url throws inside
	 * the task and reaches onError instead of the caller.
	 */
	public void get(final String url, final IRespondListener listener) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream inputStream = null;
				try {
					URL serverUrl = new URL(url);
					connection = (HttpURLConnection) serverUrl.openConnection();
					connection.setUseCaches(false);
					// Only the connect step gets a 3000 ms limit here. A SocketTimeoutException
					// from that step goes to onTimeOut.
					connection.setConnectTimeout(3000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Accept", "application/json");
					connection.setRequestProperty("Content-Type",
							"application/json; charset=UTF-8");
					int responseCode = connection.getResponseCode();
					// Only 200 counts as success. For example, a 204 or 404 reaches onError as
					// "Error code: 204" or "Error code: 404".
					if (responseCode == HttpURLConnection.HTTP_OK) {
						inputStream = connection.getInputStream();
						String resultStr = covertInputStreamToString(inputStream);
						listener.onSuccess(resultStr);
					} else {
						listener.onError("Error code: " + responseCode);
					}
				} catch (Exception e) {
					// An exception thrown by onSuccess or onError itself is caught here as well,
					// so the listener can get a further callback after onSuccess.
					e.printStackTrace();
					if (e instanceof SocketTimeoutException) {
						listener.onTimeOut(e);
					} else {
						// getMessage() can be null, so onError may receive null.
						listener.onError(e.getMessage());
					}
				} finally {
					// Runs after the callback returns or throws, so the listener never sees an
					// open connection being torn down mid-call.
					if (connection != null) {
						connection.disconnect();
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		};
		
		// The flag is read at each call, so setShouldUseThreadPool affects only requests started
		// after it.
		if(mShouldUseThreadPool) {
			mPool.submit(r);
		} else {
			new Thread(r).start();
		}
	}

	/**
	 * Same flow as get, but param supplies the URL and the JSON body, and can add its own headers.
	 */
	public void post(final HttpParam param, final IRespondListener listener) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream inputStream = null;
				try {
					URL serverUrl = new URL(param.getUrl());
					connection = (HttpURLConnection) serverUrl.openConnection();
					connection.setUseCaches(false);
					connection.setDoOutput(true);
					connection.setConnectTimeout(3000);
					connection.setRequestMethod("POST");
					// Headers from param are set before Content-Type, so a Content-Type that param
					// sets is overwritten by the JSON one.
					param.setHeader(connection);
					connection.setRequestProperty("Content-Type",
							"application/json; charset=UTF-8");
					// The body must be fully written and closed before getResponseCode, which
					// completes the request and waits for the reply. The JSON is encoded as UTF-8
					// to match the declared charset.
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					dos.write(param.getJson().getBytes("UTF-8"));
					dos.flush();
					dos.close();
					
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						inputStream = connection.getInputStream();
						String resultStr = covertInputStreamToString(inputStream);
						listener.onSuccess(resultStr);
					} else {
						listener.onError("Error code: " + responseCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof SocketTimeoutException) {
						listener.onTimeOut(e);
					} else {
						listener.onError(e.getMessage());
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		};
		
		if(mShouldUseThreadPool) {
			mPool.submit(r);
		} else {
			new Thread(r).start();
		}
	}

	/**
	 * Identical to post except that the request method is PUT.
	 */
	public void put(final HttpParam param, final IRespondListener listener) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream inputStream = null;
				try {
					URL serverUrl = new URL(param.getUrl());
					connection = (HttpURLConnection) serverUrl.openConnection();
					connection.setUseCaches(false);
					connection.setDoOutput(true);
					connection.setConnectTimeout(3000);
					connection.setRequestMethod("PUT");
					param.setHeader(connection);
					connection.setRequestProperty("Content-Type",
							"application/json; charset=UTF-8");
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					dos.write(param.getJson().getBytes("UTF-8"));
					dos.flush();
					dos.close();
					
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						inputStream = connection.getInputStream();
						String resultStr = covertInputStreamToString(inputStream);
						listener.onSuccess(resultStr);
					} else {
						listener.onError("Error code: " + responseCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof SocketTimeoutException) {
						listener.onTimeOut(e);
					} else {
						listener.onError(e.getMessage());
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		};
		
		if(mShouldUseThreadPool) {
			mPool.submit(r);
		} else {
			new Thread(r).start();
		}
	}
	
	/**
	 * readLine drops line breaks, so "a\nb" becomes "ab". Bytes are decoded with the platform
	 * default charset. On a read error an unchecked exception carrying the cause is thrown.
	 */
	private String covertInputStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			// Wrapping the IOException keeps the method free of checked exceptions, and the task's
			// catch block still reports it through onError.
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			try {
				// Closing the reader also closes the wrapped input stream, so the later close in
				// run acts on a stream that is already closed.
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return total.toString();
	}
}
