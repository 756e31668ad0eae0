package app.calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local image files scaled down to a target size, with a memory cache. Views are filled by
 * a pool of worker threads that take the pending loads oldest first (FIFO) or newest first
 * (LIFO, so the rows just scrolled into view come first).
 */
public class AsyncImageLoader {

    public enum QueueOrder { FIFO, LIFO }

    private static AsyncImageLoader instance;

    private final QueueOrder order;
    private final ExecutorService pool;
    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private AsyncImageLoader(int threadCount, QueueOrder order) {
        this.order = order;
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threadCount, threadCount,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        this.pool = executor;
    }

    /** The shared loader; the arguments only count for the first call. */
    public static synchronized AsyncImageLoader getInstance(int threadCount, QueueOrder order) {
        if (instance == null) {
            instance = new AsyncImageLoader(threadCount, order);
        }
        return instance;
    }

    /** A loader of its own, e.g. for one screen. */
    public static AsyncImageLoader create(int threadCount, QueueOrder order) {
        return new AsyncImageLoader(threadCount, order);
    }

    /** The file decoded to about width x height (never upscaled), from the cache when present. */
    public Bitmap loadImage(String path, int width, int height) {
        String key = path + "@" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = decodeBitmap(path, width, height);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap loadBitmap(String path, int width, int height) {
        return loadImage(path, width, height);
    }

    /** Decodes the file with the largest power-of-two sampling that keeps it at least width x height. */
    public Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Shows the file in the view once loaded, unless the view was given another path meanwhile. */
    public void displayLocalImage(final String path, final ImageView imageView) {
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : metrics.widthPixels;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : metrics.heightPixels;
        imageView.setTag(path);
        Bitmap cached = cache.get(path + "@" + width + "x" + height);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        tasks.addLast(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadImage(path, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task = order == QueueOrder.LIFO ? tasks.pollLast() : tasks.pollFirst();
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    public void loadImage(String path, ImageView imageView) {
        displayLocalImage(path, imageView);
    }
}
