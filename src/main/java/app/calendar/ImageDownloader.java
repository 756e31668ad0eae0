/*
 * Streams a URL into a new gallery image on a worker thread and reports progress, success or
 * failure through the callback on the main thread. On Android 10 and later the image is inserted
 * through MediaStore under a Pictures subfolder. Earlier versions write a file on external storage
 * and then ask the media scanner to index it. A failed copy removes the partial file or MediaStore
 * row before the error reaches onFailure.
 */
package app.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/** Downloads an image into the device gallery (Pictures/美衣志) on a background thread. */
public class ImageDownloader {

    /** Called on the main thread. */
    public interface DownloadCallback {
        void onProgress(long percent, long total);

        void onSuccess(Uri uri);

        void onFailure(Exception exception);
    }

    public static void downloadToGallery(final Context context, final String url, final String fileName,
                                         final DownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every progress post goes to the same main handler before this one, so
                    // onSuccess arrives after the last onProgress.
                    final Uri uri = download(context, url, fileName, callback, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(uri);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static Uri download(Context context, String url, String fileName, final DownloadCallback callback,
                                Handler main) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        // This is -1 when the server sends no length, and then every progress value stays 0.
        final long total = connection.getContentLengthLong();
        String mime = URLConnection.guessContentTypeFromName(fileName);
        Uri uri;
        OutputStream out;
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            // The type is guessed from the file name's extension; an unknown extension falls back
            // to JPEG.
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime == null ? "image/jpeg" : mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/美衣志");
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IllegalStateException("gallery refused " + fileName);
            }
            out = context.getContentResolver().openOutputStream(uri);
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/美衣志/", fileName);
            file.getParentFile().mkdirs();
            uri = Uri.fromFile(file);
            out = new FileOutputStream(file);
        }
        try (OutputStream output = out; InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            long done = 0, lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                done += n;
                // Whole percent, e.g. 8192 of 200000 bytes gives 4. A post goes out only when the
                // value changes, so an unknown length yields a single progress call with 0.
                final long percent = total > 0 ? done * 100 / total : 0;
                if (percent == lastPercent) {
                    continue;
                }
                lastPercent = percent;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(percent, total);
                    }
                });
            }
        } catch (Exception e) {
            // A failure to open the input stream also lands here, because resource setup is
            // covered by this catch. The created file or MediaStore entry is then removed before
            // rethrowing.
            if (file != null) {
                file.delete();
            } else {
                context.getContentResolver().delete(uri, null, null);
            }
            throw e;
        }
        if (file != null) {
            // Only the plain file needs a scan, since a MediaStore insert is already indexed.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
        return uri;
    }
}
