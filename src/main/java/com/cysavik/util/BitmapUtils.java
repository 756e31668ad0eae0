package com.cysavik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.calendar.ImageUtils;

/**
 * Bitmap helpers of the older profile screen: a rounded preview and saving a picture under
 * /StyleApp on external storage.
 */
public class BitmapUtils {

    /** The bitmap with its corners rounded by radius pixels. */
    public static Bitmap processBitmap(Bitmap bitmap, int radius) {
        return ImageUtils.toRoundedBitmap(bitmap, radius);
    }

    /** Writes the bitmap as PNG to /StyleApp/fileName on external storage. */
    public static void saveBitmap(Bitmap bitmap, String fileName, Context context) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "StyleApp");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
