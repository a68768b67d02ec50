package com.renmetor.launcher.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.renmetor.launcher.service.UpdateService;
import com.altetro.alibs.log.AppLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * One-time launcher start-up: finds the CPU (hardware) name, which the Baidu player waits for, and
 * starts the launcher's scheduled updates and the IP lookup.
 */
public class LauncherInitializer {
    private static final String TAG = "LauncherInitializer";

    private static volatile String cpuName;

    public static void init(Context context) {
        if (TextUtils.isEmpty(cpuName)) {
            cpuName = readCpuName();
            AppLog.i(TAG, "cpu: " + cpuName);
            // the channel-list and server-time updates, and the public address
            context.startService(new Intent("com.renmetor.action.auto-update.start").setClass(context, UpdateService.class));
            context.startService(new Intent("com.renmetor.launcher.ip_address_create").setClass(context, UpdateService.class));
        }
    }

    /** True once init has found the CPU name. */
    public static boolean checkCpuName() {
        return !TextUtils.isEmpty(cpuName);
    }

    public static String getCpuName() {
        return cpuName;
    }

    private static String readCpuName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            AppLog.w(TAG, "cpuinfo: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Build.HARDWARE;
    }
}
