package com.renmetor.gems;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.renmetor.gems.util.FileHasher;
import com.renmetor.gems.util.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class ChannelCLService extends IntentService {
    private static final String tag = ChannelCLService.class.getSimpleName();
    public static String apiUrl = "http://channel-api.example:8586/api/cl";

    /**
     * The action and extra key set here must match those checked in onHandleIntent, or the intent
     * is ignored.
     */
    public static void startChannelCheck(Context context, ArrayList<String> filePathList) {
        Intent intent = new Intent(context, ChannelCLService.class);
        intent.setAction("com.renmetor.gems.action.chcl");
        intent.putStringArrayListExtra("com.renmetor.gems.extra.chPathList", filePathList);
        context.startService(intent);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public ChannelCLService() {
        super("ChannelCLService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.renmetor.gems.action.chcl".equals(action)) {
                final ArrayList<String> chPathList = intent.getStringArrayListExtra("com.renmetor.gems.extra.chPathList");
                uploadFiles(chPathList);
            }
        }
    }

    /**
     * Runs on the IntentService worker thread, so the network send does not block the main thread.
     */
    private void uploadFiles(ArrayList<String> chPathList) {
        // A null or empty list returns before any request is built, so nothing is sent.
        if (chPathList == null || chPathList.size() == 0) {
            Log.d(tag, "chcl: file list empty");
            return;
        }
        try {
            MultipartRequest request = new MultipartRequest(apiUrl, "UTF-8");
            request.addField("QAuth", getAuthKey());
            SharedPreferences prefs = getSharedPreferences("channel_md5", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (String path : chPathList) {
                File file = new File(path);
                if (file.exists()) {
                    String md5 = fileHash(file);
                    int status = prefs.getInt(md5, -1);
                    // -1 means this hash was never recorded; each file content is queued once, and
                    // its hash is stored as 1 right when queued, before the request is sent.
                    if (status == -1) {
                        request.addField(file.getName(), md5);
                        request.addFile(file.getName(), file);
                        editor.putInt(md5, 1).apply();
                    }
                }
            }
            // The request is sent even when every file was already recorded, carrying only the
            // QAuth field.
            List<String> response = request.send();
            Log.d(tag, "api/cl responds: " + response);
        } catch (IOException e) {
            Log.e(tag, "request api/cl failed", e);
        }
    }

    private String getAuthKey() {
        return "qauth";
    }

    private String fileHash(File file) {
        String md5 = FileHasher.hash(file);
        if (md5 == null) {
            // Every file the hasher cannot read shares the key "*null*", so after the first one,
            // later unreadable files are skipped.
            return "*null*";
        }
        return md5;
    }
}
