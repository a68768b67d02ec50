package com.android.letv.browser.browser;

import android.content.Context;
import android.os.StatFs;
import android.webkit.WebStorage;

import java.io.File;

/**
 * Application Cache Quota Management
 * <p>
 * The quota reserved for the app cache is at least a quarter of the space
 * computed for caches, or the current app cache size if that is larger.
 */
public class AppCacheQuota {

    /**
     * IStorageInfo is a simplified interface to query
     * the storage space size information.
     */
    public interface StorageInfo {
        long getTotalBytes();
        long getAvailableBytes();
    }

    /**
     * Storage size information read through StatFs.
     */
    public static class StatFsStorageInfo implements StorageInfo {
        private StatFs stat = null;

        public StatFsStorageInfo(String path) {
            stat = new StatFs(path);
        }
        public long getTotalBytes() {
            // Both factors are cast to long before multiplying so large volumes do not overflow
            // int arithmetic.
            return (long)stat.getBlockCount() * (long)stat.getBlockSize();
        }
        public long getAvailableBytes() {
            return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
        }
    };

    /**
     * Give a generic interface for getting the file size.
     */
    public static interface SizeSource {
         long getSize();
    }

    /**
     * Detail implementation of getting file size.
     */
    public static class DbFileSizeSource implements SizeSource {
        private String path = null;
        public DbFileSizeSource(String path) {
            this.path = path;
        }
        public long getSize() {
            // File.length() returns 0 when the database file does not exist yet, so the quota then
            // falls back to a quarter of totalSpace.
            return new File(path + File.separator + "ApplicationCache.db").length();
        }
    };

    private static long cachedSize = -1;

    // Space available to caches, computed once from the storage sizes.
    private final long totalSpace;

    // Application context.
    private final Context appContext;

    // Source of the storage size information.
    private StorageInfo storage = null;

    // Dynamically computed app cache quota
    private long quota;


    public AppCacheQuota(Context context, StorageInfo storageInfo, SizeSource sizeSource) {
        appContext = context.getApplicationContext();

        storage = storageInfo;

        totalSpace = computeTotalSpace();

        // The quota is at least as large as current app cache or a quarter of the
        // total space, what ever is larger.
        quota = Math.max(totalSpace / 4, sizeSource.getSize());
    }

    /**
     * Get the current quota of the app cache.
     */
    public long getQuota() {
        return quota;
    }

    /**
     * Handler when certain event cause an update of the database quota.
     * @param url       the url of the website that requested more quota
     * @param databaseId database identifier
     * @param oldQuota  previous quota value
     * @param estimatedSize  estimated size of the database
     * @param total     the total used storage size
     * @param quotaUpdater callback that receives the new quota
     *
     */
    public void updateDatabaseQuota(
            String url, String databaseId, final long oldQuota, final long estimatedSize,
            final long total, final WebStorage.QuotaUpdater quotaUpdater) {
        // quota for web database cannot take up the space of AppCache, so remove reserved size
        final long quotaLeft = totalSpace - total - quota;
        // No room beyond the reserved app cache quota, so the database keeps its old quota.
        if (quotaLeft <= 0) {
            if (total > 0) {
                // There are space used by either web database or application cache.
                evictCache();
            }
            // We just reject updating quota regardless of actual estimated quota.
            quotaUpdater.updateQuota(oldQuota);

        } else {
            long tempNewQuota;
            if (oldQuota == 0) {
                // A first request is granted in full or not at all (0), never partially.
                if (quotaLeft >= estimatedSize) {
                    tempNewQuota = estimatedSize;
                } else {
                   // not enough quota left
                    tempNewQuota = 0;
                }
            } else {
                // With no size estimate, grow by 1 MB, or by whatever is left if that is less.
                long increment = estimatedSize == 0 ? Math.min(1024 * 1024, quotaLeft) : estimatedSize;
                tempNewQuota = oldQuota + increment;
                // If the increment does not fit, the quota stays unchanged instead of being
                // clipped.
                if (increment > quotaLeft) tempNewQuota = oldQuota;
            }
            quotaUpdater.updateQuota(tempNewQuota);
        }
    }

    /**
     * Handle when certain event cause an update of application cache quota
     * @param requiredSize the required space to accommodate the cache
     * @param total used space
     * @param quotaUpdater callback that receives the new quota
     *
     */
    public void updateAppCacheQuota(long requiredSize, long total, final WebStorage.QuotaUpdater quotaUpdater) {
        //Check if there's enough storage to accommodate the cache requirement,
        //keeping a constant 512K of space free.
        if (totalSpace - total - quota >= requiredSize + 512 * 1024) {
            // The 512 KB margin is added to the reserved quota as well. Every granted request
            // therefore shrinks quotaLeft for later database requests.
            quota += requiredSize + 512 * 1024;

            // Increase quota if there's enough space left.
            quotaUpdater.updateQuota(quota);

        } else {
            // Reject this cache request if there is not enough space left

            if (total > 0) {
                evictCache();
            }

            // A quota of 0 rejects the app cache request.
            quotaUpdater.updateQuota(0);
        }
    }

    /**
     *  Compute the space for caches from the total and available size of the storage.
     */
    private long computeTotalSpace() {
        long available = storage.getAvailableBytes();
        return roundToMegabytes(storage.getTotalBytes(), available);
    }

    /**
     *  Compute the reserved size from the total and available size,
     *  rounded up to whole megabytes.
     *
     * @return  the reserved size, 0 means there's not enough storage left.
     */
    static long roundToMegabytes(long total, long available) {
        long quota = 0 ;
        if (total > 0 && available > 0 && available <= total) {
            // The divisor is 2 << floor(log10(size in MB)). Example: 8192 MB gives log10 3.9,
            // floor 3, divisor 16.
            long base = (long)(2 << (int)Math.floor(Math.log10(total / (1024l * 1024l))));
            // The result is capped at half the available space. Example: total 8 GB / 16 = 512 MB,
            // available 2 GB / 2 = 1 GB, so the result is 512 MB.
            base = (long)Math.min(Math.floor(total / base), Math.floor(available / 2l));
            // Anything under 1 MB leaves quota at 0.
            if (base >= 1024l * 1024l) { // at least 1MB
                // Rounds up to whole megabytes, e.g. 1.5 MB becomes 2 MB.
                base = base / (1024l * 1024l) + (base % (1024l * 1024l) != 0 ? 1 : 0);
                quota = base * 1024l * 1024l;
            }
        }
        return quota;
    }

    /**
     * Hook for evicting cached data; currently does nothing.
     */
    private void evictCache() {
    }
}
