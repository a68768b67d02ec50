/*
 * Fetches one kind of navigation data from a signed HTTP API on a background thread, keeps a
 * per-kind JSON cache in the app's files directory, and reports the result to a LoadListener. The
 * constructor fixes the kind (type); doInBackground calls loadData, which calls fetchRemote and
 * then, depending on the type, compares the reply against the cache, rewrites it, clears icon
 * files, downloads a boot image or a hot.db database, or stores a preference flag. The json and
 * downloadOk fields carry results from one step to the next, and json is handed to onDataLoaded in
 * onPostExecute. Static helpers for parsing, file reading and image downloads are also used on
 * their own.
 */
package com.android.letv.browser.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.letv.browser.BrowserApplication;
import com.android.letv.browser.R;
import com.android.letv.browser.channel.ChannelConfig;
import com.android.letv.browser.common.utils.DateUtil;
import com.android.letv.browser.main.browse.SortableHistoryItem;
import com.android.letv.browser.request.AgentInfoProvider;
import com.android.letv.browser.request.RequestSigner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is meant to run once, since AsyncTask allows a single execute call, so a new task
 * is built for every refresh of a type.
 */
public class NavDataTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on the AsyncTask worker thread, so everything loadData reaches, including network
        // and file I/O and listener.onChangeChecked, happens off the main thread.
        return loadData(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground returns; AsyncTask skips it and calls
        // onCancelled instead if the task was cancelled.
        notifyListener(result);
    }

    // action for nav data get
    private static final int DATA_WEB = 0;

    /**
     * Has a cache file and icon directory but no case in fetchRemote's switch.
     */
    private static final int DATA_VIDEO = 1;

    private static final int DATA_OTHER = 2;

    private static final int DATA_VIDEO_HOT = 3;

    private static final int DATA_VIDEO_ALBUM = 4;

    private static final int DATA_VIDEO_LIST = 5;

    private static final int DATA_KAIJI = 6;

    private static final int DATA_VERSION = 7;
    
    /**
     * Value 8 sits between DATA_VERSION and this one without a named constant and is used as the
     * literal 8 in fetchRemote and loadData.
     */
    private static final int DATA_ADVERTISEMENT=9;

    /**
     * Cache paths start with a slash because they are appended directly to the files directory
     * path held in cacheDir.
     */
    private static final String CACHE_WEB = "/json/web.json";

    private static final String CACHE_VIDEO = "/json/video.json";

    private static final String CACHE_OTHER = "/json/other.json";

    private static final String CACHE_VIDEO_HOT = "/json/video_hot.json";

    private static final String CACHE_VIDEO_ALBUM = "/json/video_album.json";

    private static final String CACHE_VIDEO_LIST = "/json/video_list.json";

    private static final String CACHE_KAIJI = "/json/boot_image.json";

    /**
     * Holds the last version reply whose database download succeeded, so the next version check
     * compares against it.
     */
    private static final String CACHE_VERSION = "/json/suggest_db.json";

    private String host;

    /**
     * Appended verbatim to request URLs and also parsed into the signed parameter list, so both
     * stay consistent only if it keeps the leading ampersand added in the constructor.
     */
    private String extraQuery;

    private String layoutMode;

    private String browserType;

    private Context appContext;

    /**
     * May be null; every call site checks it before use.
     */
    private LoadListener listener;

    /**
     * Chosen once in the constructor and used both as the fetch action and as the cache slot for
     * the whole run.
     */
    private int type;

    private String cacheDir;

    /**
     * Written by loadData on the worker thread and read by notifyListener on the main thread;
     * AsyncTask makes the write visible across that hand-off.
     */
    private String json;

    /**
     * Set only by downloadFile and read right after each call, so its value describes the most
     * recent download alone.
     */
    private boolean downloadOk;
    
    /**
     * Stands in for the cached version when none is cached or the cached value is zero, so a
     * server version must exceed this value before the first hot.db download happens.
     */
    private double defaultVersion = 1442891187d;

    /**
     * onDataLoaded and onCancelled arrive on the main thread, while onChangeChecked is called from
     * loadData on the worker thread, so implementers must not touch views there.
     */
    public static interface LoadListener {
        void onDataLoaded(int type, String json);
        void onCancelled();
        void onChangeChecked(int type,boolean isChanged);
    }

    public NavDataTask(Context context, LoadListener listener, int type) {
        // Keeps the application context so the task holds no reference to the caller's possibly
        // shorter-lived context while it runs.
        appContext = context.getApplicationContext();
        this.listener = listener;
        this.type = type;
        // Resolves to the same directory as appContext.getFilesDir in readCache, so cache writes
        // and reads agree on file locations.
        cacheDir = context.getFilesDir().getAbsolutePath();
        host = "browser.api.example";
        extraQuery = "";
        layoutMode = "full";
        browserType = "1";

        // The ampersand is added only for a non-empty query so it can follow browser_type in the
        // URLs; with the current empty value nothing is appended.
        if (!extraQuery.isEmpty()) {
            extraQuery = "&" + extraQuery;
        }
    }

    /**
     * Turns a query string into name/value pairs sorted by their raw text, for example "b=2&a=1&c"
     * gives (a,1), (b,2), (c,null). Only null input yields an empty list, because split always
     * returns at least one element.
     */
    private ArrayList<NameValuePair> parseParams(String extraQuery) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

        if (extraQuery != null) {
            ArrayList<String> paramStrings = new ArrayList<String>();
            String[] paramsArray = extraQuery.split("&");
            for (int i = 0; i < paramsArray.length; i++) {
                paramStrings.add(paramsArray[i]);
            }

            // Sorting the raw "name=value" strings orders pairs by name first, which keeps the
            // parameter order stable for the signature regardless of how the query was written.
            Collections.sort(paramStrings);

            for (int i = 0; i < paramStrings.size(); i++) {
                // A part like "k=v=w" keeps only "v" as its value, and "k=" splits to one element
                // because trailing empty strings are dropped, so it gets a null value.
                String[] item = paramStrings.get(i).split("=");
                if (item.length < 2) {
                    list.add(new BasicNameValuePair(item[0], null));
                    continue;
                }
                list.add(new BasicNameValuePair(item[0], item[1]));
            }
         }

         return list;
    }

    /**
     * Builds the endpoint URL for the given action, signs the request into an Authorization
     * header, and returns the response body only on HTTP 200; any other status or any exception
     * returns null.
     */
    private String fetchRemote(int action) {
        HttpGet httpGet = null;
        String response = null;
        String url = null;
        String apiKey = "YOUR_APP_ID";
        String secretKey = "YOUR_SECRET_KEY";
        // The extra-query pairs come first and each case below appends the parameters that also
        // appear in its URL, so the signed list matches the query actually sent.
        ArrayList<NameValuePair> paramsList = parseParams(extraQuery);

        switch (action) {
            case DATA_WEB:
                url = "http://" + host + "/api/v2/tv/site/hot?browser_type=" + browserType + extraQuery;
                paramsList.add(new BasicNameValuePair("browser_type", browserType));
                break;
            case DATA_VIDEO_HOT:
                url = "http://" + host + "/api/v2/tv/video/hot?browser_type=" + browserType + extraQuery;
                paramsList.add(new BasicNameValuePair("browser_type", browserType));
                break;
            case DATA_VIDEO_ALBUM:
                url = "http://" + host + "/api/v2/tv/video/album?browser_type=" + browserType + extraQuery;
                paramsList.add(new BasicNameValuePair("browser_type", browserType));
                break;
            case DATA_VIDEO_LIST:
                url = "http://" + host + "/api/v2/tv/video/item?browser_type=" + browserType + extraQuery;
                paramsList.add(new BasicNameValuePair("browser_type", browserType));
                break;
            case DATA_KAIJI:
                url = "http://" + host + "/api/v2/tv/bootscreen/show?browser_type=" + browserType + extraQuery;
                paramsList.add(new BasicNameValuePair("browser_type", browserType));
                break;
            case DATA_VERSION:
                // This endpoint carries no query parameters, so only the extra-query pairs go into
                // the signature.
                url = "http://" + host + "/api/v2/tv/file/detail";
                break;
            case 8:
                url = "http://" + host + "/api/v1/ini/tvluru?type=1";
                paramsList.add(new BasicNameValuePair("type", "1"));
                break;
            case DATA_ADVERTISEMENT:
                url = "http://data.api.example/basedata/get?code=YOUR_APP_ID";
                // only the code parameter is signed for this request
                paramsList.clear();
                paramsList.add(new BasicNameValuePair("code", "YOUR_APP_ID"));
                break;
        }

        // Actions with no case above leave url null at this point.
        httpGet = new HttpGet(url);

        String method = "GET";
        String path = null;
        try {
            // getPath drops the query, so for the site endpoint the signed path is
            // "/api/v2/tv/site/hot"; on a malformed URL the path stays null and is still passed to
            // the signer.
            path = new URL(url).getPath();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // The same date string goes into the signature and into the Date header below, so both
        // must come from this one value.
        String date = DateUtil.getGMTString(new Date());

        // The advertisement action is signed with its own access key and secret; every other
        // action uses apiKey and secretKey from above.
        if(action != DATA_ADVERTISEMENT){
        String authorization = String.format("EXAMPLE %s %s", apiKey,
                RequestSigner.sign(secretKey, method, path, null, date, paramsList));
        httpGet.addHeader("Authorization", authorization);
        }else{
            String authorization = String.format("EXAMPLE %s %s", "YOUR_BASEDATA_ACCESS_KEY",
                    RequestSigner.sign("YOUR_BASEDATA_SECRET_KEY", method, path, null, date, paramsList));
            httpGet.addHeader("Authorization", authorization);
        }
        httpGet.addHeader("Date", date);
        AgentInfoProvider provider = AgentInfoProvider
                .getInstance(BrowserApplication.getBrowserApp().getApplicationContext());
        // The user agent is URL-encoded before being sent, so spaces and other reserved characters
        // arrive percent-escaped.
        httpGet.addHeader("User-Agent", URLEncoder.encode(provider.getUserAgent()));

        HttpClient httpClient = new DefaultHttpClient();
        try {
            // Both connect and read timeouts are 3000 ms, so a slow server yields a null response
            // rather than holding the worker thread.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = httpResponse.getEntity();
                response = EntityUtils.toString(entity);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager releases the client's connections whether the
            // request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }

        return response;
    }

    /**
     * Returns false only when the cache file for this type exists, reads fully, and equals json
     * exactly; a missing file or a read error counts as changed.
     */
    private boolean isCacheChanged(String json, int type) {
        boolean isChanged = true;
        String filePath = null;

        // DATA_VERSION, 8 and DATA_ADVERTISEMENT have no case here; loadData only reaches this
        // method for them when no earlier branch handled the reply.
        switch (type) {
            case DATA_WEB:
                filePath = cacheDir + CACHE_WEB;
                break;
            case DATA_VIDEO:
                filePath = cacheDir + CACHE_VIDEO;
                break;
            case DATA_OTHER:
                filePath = cacheDir + CACHE_OTHER;
                break;
            case DATA_VIDEO_HOT:
                filePath = cacheDir + CACHE_VIDEO_HOT;
                break;
            case DATA_VIDEO_ALBUM:
                filePath = cacheDir + CACHE_VIDEO_ALBUM;
                break;
            case DATA_VIDEO_LIST:
                filePath = cacheDir + CACHE_VIDEO_LIST;
                break;
            case DATA_KAIJI:
                filePath = cacheDir + CACHE_KAIJI;
                break;
        }

        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;

            try {
                int ch = 0;
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();

                try {
                    // Reads one byte at a time into memory; the OutOfMemoryError catch below
                    // leaves isChanged true if the file is too large.
                    while( (ch = fis.read()) != -1 ) {
                        baos.write(ch);
                    }
                    // Bytes are decoded with the platform default charset, while writeCache writes
                    // UTF-8, so the comparison relies on those matching.
                    String fileString = baos.toString();

                    if (!fileString.equals(json)) {
                        isChanged = true;
                    } else {
                        isChanged = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isChanged;
    }

    /**
     * Returns the cached JSON for a type through readFile, or null when the file is missing,
     * unreadable, or the type has no case here.
     */
    private String readCache(int type) {
        String cache = null;
        switch (type) {
            case DATA_WEB:
                File cacheFileWeb = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_WEB);
                cache = readFile(cacheFileWeb);
                break;
            case DATA_VIDEO:
                File cacheFileVideo = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_VIDEO);
                cache = readFile(cacheFileVideo);
                break;
            case DATA_OTHER:
                File cacheFileOther = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_OTHER);
                cache = readFile(cacheFileOther);
                break;
            case DATA_VIDEO_HOT:
                File cacheFileVideoHot = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_VIDEO_HOT);
                cache = readFile(cacheFileVideoHot);
                break;
            case DATA_VIDEO_ALBUM:
                File cacheFileVideoAlbum = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_VIDEO_ALBUM);
                cache = readFile(cacheFileVideoAlbum);
                break;
            case DATA_VIDEO_LIST:
                File cacheFileVideoList = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_VIDEO_LIST);
                cache = readFile(cacheFileVideoList);
                break;
            case DATA_KAIJI:
                File cacheFileKaiji = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_KAIJI);
                cache = readFile(cacheFileKaiji);
                break;
            case DATA_VERSION:
                File cacheFileVersion = new File(appContext.getFilesDir().getAbsolutePath() + CACHE_VERSION);
                cache = readFile(cacheFileVersion);
                break;
        }
        return cache;
    }

    /**
     * Fetches once, then follows one of four branches: a version check that may download hot.db,
     * an advertisement switch stored in preferences, an ignored success for type 8, or the general
     * cache path. Returning null early skips everything after the branch, but onPostExecute still
     * reports json.
     */
    protected Void loadData(Void... params) {
        if (!isCancelled()) {
            boolean isChanged = false;

            // The fetched reply is kept in the field so notifyListener can deliver it, or whatever
            // replaces it below, to the listener.
            json = fetchRemote(type);
            if (json != null && type == DATA_VERSION) {
                if (!hasError(json)) {
                    // A missing cache gives parseVersionInfo null, which yields version 0 and so
                    // falls back to defaultVersion on the next line.
                    VersionInfo oldVer = parseVersionInfo(readCache(DATA_VERSION));
                    VersionInfo newVer = parseVersionInfo(json);
                    if(oldVer.version==0||oldVer.version==0.0){
                        oldVer.version = defaultVersion;
                    }
                    // Only a strictly newer server version triggers the download; for example a
                    // cached 5.0 against a server 5.0 does nothing.
                    if (newVer.version > oldVer.version) {
                        // Saves the file as hot.db in the directory that holds the app's
                        // databases, alongside the path getDatabasePath would give for it.
                        downloadFile(newVer.url, appContext.getDatabasePath("hot.db").getParent() + "/", "hot.db");
                        // The reply is cached only after a full download, so a failed download
                        // keeps the older version cached and the next run tries again.
                        if (downloadOk) {
                            writeCache(json, DATA_VERSION);
                        }
                    }
                }
            } else if (json != null && type == DATA_ADVERTISEMENT) {
                if (!hasError(json)) {
                    try {
                        JSONObject jsonobj = new JSONObject(json);
                        if (jsonobj.has("data")) {
                            JSONArray  data = jsonobj.getJSONArray("data");
                             // A missing data key or an empty array leaves the stored preference
                             // unchanged.
                             if(data.length()!=0){
                                 JSONObject newData = data.getJSONObject(0);
                                 if(newData.has("enable")){
                                 // getBoolean throws if enable is not a boolean or the strings
                                 // "true" or "false", which the catch below absorbs without
                                 // changing the preference.
                                 boolean enable = newData.getBoolean("enable");
                                 SharedPreferences mShare = PreferenceManager.getDefaultSharedPreferences(BrowserApplication.getBrowserApp());
                                 // apply saves asynchronously, so the new value is visible to
                                 // readers of the same preferences at once but reaches disk later.
                                 mShare.edit().putBoolean("tvadvertisement_switch", enable).apply();
                                }
                             }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (json != null && type == 8 && !hasError(json)) {
                // a valid response of this type is not used
            } else {
                // General path: an error reply falls back to the cache for most types, a null
                // reply always falls back to the cache, and only a clean reply is compared against
                // the cache; isChanged stays false unless that comparison runs.
                if (json != null) {
                    if (hasError(json)) {
                        // For the boot screen an error reply is not replaced by the cache, so json
                        // still holds the error text when it reaches the listener.
                        if (type == NavDataTask.DATA_KAIJI) {
                            // Only the exact "not found" reply removes the cached boot image and
                            // its JSON, then returns at once so nothing is written or downloaded.
                            if (isBootScreenMissing(json)) {
                                clearBootImage();
                                return null;
                            }
                        } else {
                            json = readCache(type);
                        }
                    } else {
                        isChanged = isCacheChanged(json, type);
                    }
                } else {
                    json = readCache(type);
                }

                // Icons are cleared before the listener is told about the change, so it can expect
                // stale icon files to be gone by then.
                if (isChanged) {
                    clearIcons(type);
                }

                if (listener != null) {
                    // Called on the worker thread even when nothing changed, so the listener
                    // always hears the outcome for non-special types.
                    listener.onChangeChecked(type, isChanged);
                }

                if (isChanged) {
                    // The cache is rewritten only when the reply differs, so an unchanged reply
                    // leaves the file and its timestamp untouched.
                    writeCache(json, type);
                }

                if (isChanged && type == DATA_KAIJI) {
                    String newJson = json;
                    BootImageInfo img = parseBootImage(newJson);
                    // The boot image is downloaded only after its new JSON is cached; a missing
                    // image field leaves img.image null and downloadFile returns without fetching.
                    downloadFile(img.image, cacheDir + "/bootimage/", "bootimage.png");
                }
            }

            return null;
        } else {
            return null;
        }
    }
    /**
     * Called by AsyncTask on the main thread in place of onPostExecute once the task has been
     * cancelled.
     */
    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
        super.onCancelled();
    }

    /**
     * Copies the body at url into dirPath + fileName, replacing any file there; dirPath must end
     * with a separator because the two are joined by plain concatenation.
     */
    private void downloadFile(String url, String dirPath, String fileName) {
        // Cleared first so a null url or any failure leaves downloadOk false for the caller.
        downloadOk = false;
        if (url == null) {
            return;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // Non-200 replies write nothing and leave any existing file in place.
            if (urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File imageFile = new File(dirPath + fileName);
                // An existing file is deleted and recreated, so the copy below always starts from
                // an empty file.
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                } else {
                    imageFile.delete();
                    imageFile.createNewFile();
                }
                fileOutputStream = new FileOutputStream(imageFile);

                // Copies in 2 KB chunks so the whole body never has to sit in memory.
                byte[] buffer = new byte[2 * 1024];
                int byteRead = 0;

                while ((byteRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                // Set only after the stream reaches end of data, so an exception during the copy
                // leaves it false.
                downloadOk = true;
            }
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the files directly inside the web or video icon directory; any other task type
     * deletes nothing.
     */
    public void clearIcons(int type) {
        File[] files = null;
        // the task's own type decides which icons are cleared
        switch (this.type) {
            case DATA_WEB:
                File webDirFile = new File(cacheDir + "/icon/webs/");
                if (webDirFile.exists()) {
                    files = new File(cacheDir + "/icon/webs/").listFiles();
                } else {
                    break;
                }

                // File.delete removes only files and empty directories, so anything inside nested
                // directories survives.
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
                break;
            case DATA_VIDEO:
                File videoDirFile = new File(cacheDir + "/icon/videos/");
                if (videoDirFile.exists()) {
                    files = new File(cacheDir + "/icon/videos/").listFiles();
                } else {
                    break;
                }

                for(int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes both the boot image and its cached JSON, so the next boot-screen fetch finds no
     * cache and counts as changed.
     */
    private void clearBootImage() {
        File imgFile = new File(cacheDir + "/bootimage/bootimage.png");
        if (imgFile.exists()) {
            imgFile.delete();
        }
        File jsonFile = new File(cacheDir + "/json/boot_image.json");
        if (jsonFile.exists()) {
            jsonFile.delete();
        }
    }

    /**
     * Returns false when errno is absent or equals 10000, and true for any other errno or when the
     * text cannot be parsed as a JSON object.
     */
    public static boolean hasError(String json) {
        // Starting at true means a reply that fails to parse counts as an error.
        boolean hasError = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("errno")) {
                int errno = jsonObject.getInt("errno");
                // 10000 is the only success code
                if (errno != 10000) {
                    Log.e("ifacebrowser", "errno = " + errno);
                    hasError = true;
                } else {
                    hasError = false;
                }
            } else {
                // A reply without errno is treated as success, so endpoints that omit the field
                // still pass.
                hasError = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hasError;
    }

    /**
     * True only when errno is 10404 and errmsg matches exactly; a missing errmsg makes getString
     * throw, which the catch turns into false.
     */
    private boolean isBootScreenMissing(String json) {
        boolean isMissing = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("errno")) {
                int errno = jsonObject.getInt("errno");
                String errmsg = jsonObject.getString("errmsg");
                if (errno == 10404 && "BOOTSCREEN NOT FOUND".equals(errmsg)) {
                    isMissing = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMissing;
    }

    /**
     * Delivers json, which may be the fetched reply, a cached copy, an error reply, or null when
     * neither fetch nor cache gave anything.
     */
    protected void notifyListener(Void result) {
        if (!isCancelled() && listener != null) {
            listener.onDataLoaded(type, json);
        }
    }

    /**
     * Builds a list headed by a fixed item with no URL and priority 0, then one item per data
     * entry, swaps in channel items for replaced slots, and sorts with SortableHistoryItem's
     * natural order. Any exception stops parsing and returns the items added so far without the
     * sort.
     */
    public static ArrayList<SortableHistoryItem> parseBrowseItems(String json) {
        ArrayList<SortableHistoryItem> list = new ArrayList<SortableHistoryItem>();

        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("errno")) {
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                SortableHistoryItem headerItem = new SortableHistoryItem();
                headerItem.setUrl((String) null);
                headerItem.setPriority(0);
                // The header's order field holds a drawable resource id rather than a position.
                headerItem.setOrder(R.drawable.suggest_most_visit);
                list.add(headerItem);

                // Each field is copied only when present, so a missing key leaves that property at
                // the item's default.
                for (int i = 0; i < jsonArray.length(); i++) {
                    SortableHistoryItem sItem = new SortableHistoryItem();
                    JSONObject jItem = jsonArray.getJSONObject(i);
                    if (jItem.has("id")) {
                        int id = jItem.getInt("id");
                        sItem.setVisitCount(id);
                    }
                    if (jItem.has("url")) {
                        String url = jItem.getString("url");
                        sItem.setUrl(url);
                    }
                    if (jItem.has("image")) {
                        String image = jItem.getString("image");
                        sItem.setThumbnailPath(image);
                    }
                    if (jItem.has("fileName")) {
                        String fileName = jItem.getString("fileName");
                        sItem.setTitle(fileName);
                    }
                    if (jItem.has("sequence")) {
                        int sequence = jItem.getInt("sequence");
                        sItem.setPriority(sequence);
                    }
                    // some slots are replaced by channel specific items
                    if(!ChannelConfig.isDefaultChannel()&&ChannelConfig.getReplacedSequences().contains(jItem.getInt("sequence"))){
                        // A slot matches when the entry's sequence equals the zero-based slot
                        // index plus one; for example, index 2 matches sequence 3. A channel name
                        // with no branch here keeps the server's item for the first slot.
                        if(jItem.getInt("sequence")==ChannelConfig.slotIndexes[0]+1){
                            if("shafa".equals(ChannelConfig.getChannelName())){
                                sItem = ChannelConfig.getShafaFirstItem();
                            }
                            if("dangbei".equals(ChannelConfig.getChannelName())){
                                sItem = ChannelConfig.getDangbeiFirstItem();
                            }
                            if ("aijia".equals(ChannelConfig.getChannelName())) {
                                sItem = ChannelConfig.getAijiaFirstItem();
                            }
                            if ("qipo".equals(ChannelConfig.getChannelName())) {
                                sItem = ChannelConfig.getQipoFirstItem();
                            }
                            if("huanshangdian".equals(ChannelConfig.getChannelName())){
                                sItem = ChannelConfig.getHuanshangdianFirstItem();
                            }
                            if("duoleshichang".equals(ChannelConfig.getChannelName())){
                                sItem = ChannelConfig.getDuoleshichangFirstItem();
                            }
                            if("zhuoying".equals(ChannelConfig.getChannelName())){
                                sItem = ChannelConfig.getZhuoyingFirstItem();
                            }
                        }
                        // Unlike the first slot, the second and third slots always end up with a
                        // channel item, falling back to the default ones for unlisted channels.
                        if(jItem.getInt("sequence")==ChannelConfig.slotIndexes[1]+1){
                            if ("huanshangdian".equals(ChannelConfig.getChannelName())) {
                                sItem = ChannelConfig.getHuanshangdianSecondItem();
                            } else if ("dangbei".equals(ChannelConfig.getChannelName())) {
                                sItem = ChannelConfig.getDangbeiSecondItem();
                            } else {
                                sItem = ChannelConfig.getDefaultSecondItem();
                            }
                        }
                        if(jItem.getInt("sequence")==ChannelConfig.slotIndexes[2]+1){
                            if("dangbei".equals(ChannelConfig.getChannelName())){
                                sItem = ChannelConfig.getDangbeiThirdItem();
                            }else{
                                sItem=ChannelConfig.getDefaultThirdItem();
                            }
                        }
                    }
                    // After the replacement this is the channel item itself, so its fields come
                    // from ChannelConfig rather than from the JSON entry.
                    list.add(sItem);
                }

                // The header is sorted along with the rest, so its final place depends on
                // SortableHistoryItem's ordering and not on being added first.
                Collections.sort(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Returns null when the file is missing or reading fails; otherwise the lines are joined with
     * no separators, so any line breaks in the file are lost.
     */
    public static String readFile(File file) {
        String string = null;
        FileReader fr = null;
        try {
            if (!file.exists()) {
                return string;
            } else {
                try {
                    fr = new FileReader(file);
                    BufferedReader br = new BufferedReader(fr);
                    StringBuilder sb = new StringBuilder();
                    String readLine = null;
                    while ((readLine = br.readLine()) != null) {
                        sb.append(readLine);
                    }
                    br.close();
                    string = sb.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return string;
    }

    /**
     * Runs the request on the calling thread, which on Android must not be the main thread.
     * Returns null when the connection fails or BitmapFactory cannot decode the data.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap mapIcon = null;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setDoInput(true);
            // Unlike the other downloads this one allows cached responses and sets no read timeout
            // and no status check, so a non-200 reply surfaces as an IOException from
            // getInputStream.
            urlConnection.setUseCaches(true);
            inputStream = urlConnection.getInputStream();
            mapIcon = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mapIcon;
    }

    /**
     * Writes json in UTF-8 to the cache file for index, creating the json directory first; a null
     * json writes nothing and keeps the old cache.
     */
    private void writeCache(String json, int index) {
        FileOutputStream aFos = null;
        Writer aWriter = null;

        if (json != null) {
            try {
                File file = null;

                // The directory is created before the file is chosen so createNewFile below has a
                // parent to write into.
                file = new File(cacheDir + "/json/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                switch (index) {
                    case DATA_WEB:
                        file = new File(cacheDir + CACHE_WEB);
                        break;
                    case DATA_VIDEO:
                        file = new File(cacheDir + CACHE_VIDEO);
                        break;
                    case DATA_OTHER:
                        file = new File(cacheDir + CACHE_OTHER);
                        break;
                    case DATA_VIDEO_HOT:
                        file = new File(cacheDir + CACHE_VIDEO_HOT);
                        break;
                    case DATA_VIDEO_ALBUM:
                        file = new File(cacheDir + CACHE_VIDEO_ALBUM);
                        break;
                    case DATA_VIDEO_LIST:
                        file = new File(cacheDir + CACHE_VIDEO_LIST);
                        break;
                    case DATA_KAIJI:
                        file = new File(cacheDir + CACHE_KAIJI);
                        break;
                    case DATA_VERSION:
                        file = new File(cacheDir + CACHE_VERSION);
                        break;
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opening without append truncates the file, so the new JSON fully replaces the
                // old one.
                aFos = new FileOutputStream(file);
                aWriter = new OutputStreamWriter(aFos, "UTF-8");
                aWriter.write(json);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (aWriter != null) {
                        aWriter.flush();
                        aWriter.close();
                    }
                    if (aFos != null) {
                        aFos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a new thread per call and returns at once with no completion signal; the image is
     * saved as imgDir + id + ".jpg", so imgDir must end with a separator.
     */
    public static void downloadImageAsync(final int id, final String url, final String imgDir) {
        Thread imgThread = new Thread() {
            @Override
            public void run() {
                // Ids of zero or below are rejected, so only positive ids produce files.
                if (id <= 0 || url == null) {
                    return;
                }

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    if (urlConnection.getResponseCode() == 200) {
                        inputStream = urlConnection.getInputStream();
                        File dir = new File(imgDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The id alone names the file, so downloading a new URL for the same id
                        // overwrites the earlier image.
                        File imageFile = new File(imgDir + id + ".jpg");
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        } else {
                            imageFile.delete();
                            imageFile.createNewFile();
                        }
                        fileOutputStream = new FileOutputStream(imageFile);

                        byte[] buffer = new byte[2 * 1024];
                        int byteRead = 0;

                        while ((byteRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            fileOutputStream.write(buffer, 0, byteRead);
                        }
                    }
                    urlConnection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        imgThread.start();
    }

    /**
     * Expects data as a single object, unlike the advertisement reply whose data is an array;
     * missing keys or bad JSON leave the fields null.
     */
    private BootImageInfo parseBootImage(String json) {
        BootImageInfo info = new BootImageInfo();

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
                JSONObject jData = jsonObject.getJSONObject("data");
                if (jData.has("fileName")) {
                    info.fileName = jData.getString("fileName");
                }
                if (jData.has("image")) {
                    info.image = jData.getString("image");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * A null reply, missing keys or bad JSON leave version at 0 and url null, which loadData reads
     * as no cached version.
     */
    private VersionInfo parseVersionInfo(String json) {
        VersionInfo info = new VersionInfo();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("data")) {
                    JSONObject jData = jsonObject.getJSONObject("data");
                    if (jData.has("version")) {
                        info.version = jData.getDouble("version");
                    }
                    if (jData.has("url")) {
                        info.url = jData.getString("url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Non-static inner holders, so each instance keeps a reference to its enclosing task.
     */
    class BootImageInfo {
        public String fileName;
        public String image;
    }

    /**
     * version is compared as a double against the cached value and defaultVersion.
     */
    class VersionInfo {
        public double version;
        public String url;
    }
}
