/*
 * Measures and empties the app's internal cache folder, and its external cache folder when
 * external storage is mounted. Sizes are summed recursively and formatted with a unit.
 */
package app.calendar;

import android.content.Context;
import android.os.Environment;

import com.zalnera.base.util.FileUtils;

import java.io.File;
import java.math.BigDecimal;

/** Size and clearing of the app's internal and external cache folders. */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        clearFolder(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            clearFolder(context.getExternalCacheDir());
        }
    }

    private static void clearFolder(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each entry under the folder goes to FileUtils.deleteFile; the folder itself is
                // kept.
                FileUtils.deleteFile(child.getPath());
            }
        }
    }

    /**
     * listFiles gives null for a plain file or an unreadable folder, which then counts by its own
     * length; a folder adds only the sizes of its contents.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += folderSize(child);
        }
        return size;
    }

    /** e.g. 0 gives "0KB", 1536 gives "1.50KB", 3 MiB gives "3.00MB". */
    private static String formatSize(long size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB, e.g. 5242880 bytes is
        // 5120 KB, then 5.00MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Sizes under one kilobyte still show in KB, e.g. 512 bytes gives "0.50KB".
        if (size == 0) {
            return "0KB";
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
