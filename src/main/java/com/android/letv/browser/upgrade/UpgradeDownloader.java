/*
 * Downloads the update package over HTTP on a background thread. It writes the package to a
 * dot-named folder on external storage or, when that is not mounted, to the app's private files.
 * Progress, errors and a final dismiss are posted as UpgradeDialog message codes to the handler
 * given at construction. setUpdateData must be called before startDownload, because the thread
 * reads the URL and version from it. setCancelled(true) stops the copy loop at its next chunk and
 * deletes the partial file; a complete download is handed to the package installer and its version
 * is stored in shared preferences.
 */
package com.android.letv.browser.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.android.letv.browser.BrowserApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeDownloader {

    private UpdateData updateData;

    private File apkFile;

    private boolean usingExternalStorage;

    private boolean cancelled;

    private Context context;

    private Handler handler;

    /**
     * Constructor for UpgradeDownloader
     *
     * @param context context for operation 
     * @param handler handler for post message
     */
    public UpgradeDownloader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns at once; all network and file work runs on the new thread.
     */
    public void startDownload() {
        new DownloadThread().start();
    }

    public class DownloadThread extends Thread {
        @Override
        public void run() {
            File path = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                usingExternalStorage = true;
                path = new File(Environment.getExternalStorageDirectory()
                        + File.separator + ".tvBrowser"
                        + File.separator);
                // mkdir creates only the last directory level, which here sits directly under the
                // external storage root.
                if (!path.exists()) {
                    path.mkdir();
                }
            } else {
                usingExternalStorage = false;
                path = new File(context.getFilesDir().getAbsolutePath());
            }
            HttpURLConnection urlConnection = null;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL url = new URL(updateData.getUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);
                // Any status other than 200 counts as a server error; exceptions such as a timeout
                // after 30 seconds count as client errors.
                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    is = urlConnection.getInputStream();
                    // This is -1 when the server sends no length; the value is passed on to the
                    // dialog as the bar maximum either way.
                    int length = urlConnection.getContentLength();

                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(
                                UpgradeDialog.UPDATE_CONTENT_LENGTH, 0, length));
                    }

                    apkFile = new File(path, "tvBrowser.apk");
                    if (usingExternalStorage) {
                        fos = new FileOutputStream(apkFile);
                    } else {
                        // In the private case openFileOutput writes into the same files directory
                        // that path points to, so apkFile names the file being written; it is then
                        // made readable by all users instead of only the app.
                        fos = context.openFileOutput("tvBrowser.apk",
                                Context.MODE_PRIVATE);
                        apkFile.setReadable(true, false);
                    }

                    byte[] buffer = new byte[2048];
                    int current = 0;
                    int offset = 0;
                    while ((current = is.read(buffer, 0, buffer.length)) != -1) {
                        // Checked after each read, so a cancel discards the chunk just read and
                        // waits on at most one blocking read.
                        if (cancelled) {
                            break;
                        }

                        fos.write(buffer, 0, current);
                        // arg1 counts bytes including this chunk: with length 5000 and chunks of
                        // 2048, 2048 and 904, the messages carry 2048, 4096 and 5000.
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(
                                    UpgradeDialog.UPDATE_ON_PROGRESS, offset
                                            + current, length));
                        }
                        offset += current;
                    }

                    if (cancelled) {
                        apkFile.delete();
                    } else {
                        installApk();
                        // The version is recorded under downloaded_apk_version once the file is
                        // complete; commit writes synchronously on this background thread.
                        final SharedPreferences sharedPreferences = BrowserApplication
                                .getBrowserApp().getApplicationContext()
                                .getSharedPreferences(
                                        "upgrade_version_management",
                                        Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(
                                "downloaded_apk_version",
                                updateData.getVersion());
                        editor.commit();
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(UpgradeDialog.UPDATE_SERVER_ERROR);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(UpgradeDialog.UPDATE_CLIENT_ERROR);
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                // Sent on every path, including cancel and errors, and after any error message, so
                // the dialog closes only once its toast is queued.
                if (handler != null) {
                    handler.sendEmptyMessage(UpgradeDialog.UPDATE_PROGRESS_DIALOG_DISMISS);
                }

                try {
                    if (is != null) {
                        is.close();
                    }

                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the file through a file URI with the package-archive type; nothing is started unless
     * context is an Activity.
     */
    private void installApk() {
        if (apkFile != null && apkFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(
                    Uri.parse("file://" + apkFile.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(i, 0);
            }
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setUpdateData(UpdateData updateData) {
        this.updateData = updateData;
    }
}
