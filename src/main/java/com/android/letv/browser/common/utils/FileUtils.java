package com.android.letv.browser.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Downloads url to dir/name on a worker thread. When md5 is given and the file does not match
     * it, the file is deleted.
     */
    public static void downloadFileTo(final String dir, final String name, final String url, final String md5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = new File(dir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File target = new File(folder, name);
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            digest.update(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(toHex(digest.digest()))) {
                        target.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    target.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 1536 -> "1.5 kB" (si) or "1.5 KiB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
