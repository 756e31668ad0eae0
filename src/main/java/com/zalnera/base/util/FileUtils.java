package com.zalnera.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Writes the bitmap to path as JPEG (PNG when the name ends in .png), creating the folders.
     * Returns false when it could not be written.
     */
    public static boolean writeFile(String path, Bitmap bitmap) {
        if (bitmap == null || StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** As writeFile(path, bitmap), then asks the media scanner to index the file. */
    public static boolean writeFile(String path, Bitmap bitmap, Context context) {
        boolean written = writeFile(path, bitmap);
        if (written) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
        return written;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
