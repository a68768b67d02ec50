package com.android.letv.browser.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.letv.browser.R;
import com.android.letv.browser.common.utils.DevicesInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the update server whether a newer version of the app exists, and runs the upgrade: the
 * dialog with the version and its notes, then the download of the APK (UpgradeDownloader) with
 * its progress in the dialog, and the package installer.
 */
public class UpgradeAbility implements UpgradeDialog.UpgradeDialogListener {

    private static final String TAG = "UpgradeAbility";

    /** The update server: answers {"errno":0,"data":{"command","version","note","url"}}. */
    public static final String CHECK_URL = "http://upgrade.browser.example/api/v2/tv/upgrade/check";

    private static final String PREFS = "upgrade_version_management";
    private static final String NOT_MIND_VERSION = "not_mind_upgrade_version";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateData updateData;
    private UpgradeDownloader downloader;

    /** Told whether the check found a newer version. */
    public interface UpgradeListener {
        void onUpgradeStatusChanged(boolean isNewVersion);
    }

    public UpgradeAbility(Context context) {
        this.context = context;
    }

    /**
     * Checks in the background; a newer version shows the upgrade dialog. When not asked by the
     * user (manual false), a version the user put off with "later" is not offered again, unless
     * the update is forced.
     */
    public void checkUpgrade(final boolean manual) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateData data = fetch();
                if (data == null || data.getCommand() == 0) {
                    return;
                }
                if (!manual && data.getCommand() != 2 && data.getVersion().equals(
                        prefs().getString(NOT_MIND_VERSION, null))) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateData = data;
                        startUpgrade();
                    }
                });
            }
        }).start();
    }

    /**
     * Checks in the background and tells the handler: what 1 when a newer version exists (then
     * startUpgrade() offers it), what 0 otherwise.
     */
    public void checkUpgrade(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateData data = fetch();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateData = data;
                        handler.sendEmptyMessage(data != null && data.getCommand() != 0 ? 1 : 0);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the upgrade dialog for the version the last check found.
     */
    public void startUpgrade() {
        if (updateData == null || updateData.getCommand() == 0) {
            return;
        }
        UpgradeDialog dialog = new UpgradeDialog(context, R.style.Widget_Letv_Dialog, updateData);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onUpdateConfirmed(UpgradeDialog dialog) {
        downloader = new UpgradeDownloader(context, dialog.getHandler());
        downloader.setUpdateData(updateData);
        downloader.startDownload();
    }

    @Override
    public void onCancelClicked(UpgradeDialog dialog) {
        prefs().edit().putString(NOT_MIND_VERSION, updateData.getVersion()).apply();
        dialog.dismiss();
    }

    @Override
    public void onUpdateCancelClicked(UpgradeDialog dialog) {
        if (downloader != null) {
            downloader.setCancelled(true);
        }
        dialog.dismiss();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sends this app's package and version to the update server; null when it cannot be asked.
     */
    private UpdateData fetch() {
        HttpURLConnection connection = null;
        try {
            DevicesInfo devicesInfo = new DevicesInfo(context);
            String url = CHECK_URL + "?package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&version_code=" + devicesInfo.getVersionCode()
                    + "&version=" + URLEncoder.encode(devicesInfo.getVersion(), "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            if (answer.optInt("errno", -1) != 0) {
                return null;
            }
            return UpdateData.fromJson(answer.getJSONObject("data"));
        } catch (Exception e) {
            Log.w(TAG, "upgrade check failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
