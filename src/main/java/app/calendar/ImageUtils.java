package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;

import com.zalnera.base.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    /** PNG bytes of the bitmap (e.g. a share thumbnail), recycling it when asked. */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
        return compress(bitmap, Bitmap.CompressFormat.PNG, needRecycle);
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** A copy of the bitmap with corners rounded by the given radius in pixels. */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static GradientDrawable createRoundedBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Downloads and decodes an image; null when it cannot be fetched or decoded. */
    public static Bitmap downloadBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the bitmap as /CysaVik/fileName on external storage and has it scanned. */
    public static boolean saveBitmapToFashionFolder(Bitmap bitmap, String fileName, Context context) {
        String path = Environment.getExternalStorageDirectory() + "/CysaVik/" + fileName;
        return FileUtils.writeFile(path, bitmap, context);
    }

    /**
     * The image at uri encoded as fileType ("png" gives PNG, anything else JPEG), recycling the
     * decoded bitmap when asked; null when it cannot be read.
     */
    public static byte[] loadUriBytes(Uri uri, boolean needRecycle, String fileType, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            return compress(bitmap, "png".equalsIgnoreCase(fileType) ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, needRecycle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
