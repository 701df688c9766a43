/*
 * Every instance shares the memory cache, the view-to-key map and the thread pool; the options are
 * per instance. The options that change the pixels are folded into the cache key, so one URL
 * loaded with different options is cached separately. display records the view's key first, then
 * tries memory, then shows the placeholder and queues a task. The task decodes the disk file,
 * downloading first when allowed and needed, caches the result and posts it to the main thread.
 * There the key check drops results for views that have since asked for another image. Sample
 * size, width and crop are captured when display is called; preResize, detailView and
 * defaultDrawable are read when the result is shown.
 */
package com.evdezo.btalk.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdezo.btalk.myUtils.StaticValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views: memory cache, then a file in the cache dir, then a download on a thread
 * pool (DisplayImageCache skips the network). The view shows the default drawable meanwhile and on
 * failure, and gets a result only while it still waits for that image (rows are recycled).
 * Decoding subsamples toward REQUIRED_SIZE (setRequiredSize(false): full size), crops to a centred
 * square (setSquare, not in detail view), scales to imageWidth (setResize; default screen width);
 * preResize sizes the view to the image; detail view fits the whole image in the view.
 */
public class ImageLoader {
    /**
     * Capacity and sizes are both in KB: an eighth of the maximum heap. Example: 268435456 bytes
     * max gives 262144 KB, so 32768 KB of bitmaps.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };
    /**
     * Each view maps to the key of the image it last asked for. Weak keys let entries go once a
     * view is no longer referenced elsewhere.
     */
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Five worker threads shared by all loaders, so at most five decodes or downloads run at once.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

    private final Context context;
    private final StaticValues.ImageType imageType;
    private final File cacheDir;
    /**
     * Posts results to the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int defaultDrawable = 0, REQUIRED_SIZE = 200, imageWidth;
    private boolean requiredSize = true, resize = false, preResize = false, square = false, detailView = false;

    public ImageLoader(Context context, StaticValues.ImageType imageType) {
        this.context = context;
        this.imageType = imageType;
        this.cacheDir = new File(context.getCacheDir(), "lazylist");
        this.imageWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void DisplayImage(String url, ImageView imageView) {
        display(url, imageView, true);
    }

    public void DisplayImageCache(String url, ImageView imageView) {
        display(url, imageView, false);
    }

    private void display(final String url, final ImageView imageView, boolean download) {
        // Zero turns off subsampling or scaling in decode.
        final int sampleSize = requiredSize ? REQUIRED_SIZE : 0, width = resize ? imageWidth : 0;
        final boolean crop = square && !detailView;
        // Example: url "u" with a sample size of 200, width 1080 and crop gives "u#200,1080,true".
        final String key = url + "#" + sampleSize + "," + width + "," + crop;
        // Recorded before the cache check, so a load still pending for an older image of this view
        // is ignored when it finishes.
        imageViews.put(imageView, key);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            show(imageView, bitmap);
            return;
        }
        // The placeholder is shown while loading, and stays for a null or empty url.
        show(imageView, null);
        if (url == null || url.isEmpty()) return;
        // Named by a name-based UUID of the URL bytes, so every option set shares one file per URL
        // and decoding applies the options each time.
        final File file = new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
        // Cache-only calls end here with the placeholder when nothing is on disk.
        if (!download && !file.exists()) return;
        final boolean fetch = download;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap result = decode(file, sampleSize, width, crop);
                // Downloads only when the file is missing or won't decode and downloading is
                // allowed, then decodes again.
                if (result == null && fetch && download(url, file)) result = decode(file, sampleSize, width, crop);
                // Failures are not cached, so the next display tries again.
                if (result != null) memoryCache.put(key, result);
                final Bitmap bitmap = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result still reaches show, which puts back the default drawable.
                        if (key.equals(imageViews.get(imageView))) show(imageView, bitmap);
                    }
                });
            }
        });
    }

    private boolean download(String url, File file) {
        // The temp name carries the thread id, so two threads fetching one URL write separate
        // files. Only the rename makes the file appear under its final name, so a partial download
        // never sits there.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
        try {
            // Creates the cache directory if it is missing.
            cacheDir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                conn.disconnect();
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
    }

    private Bitmap decode(File file, int sampleSize, int width, boolean crop) {
        if (!file.exists()) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // An unreadable or non-image file gives no size and returns null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving again would keep both sides at least sampleSize.
        // Example: 1600x1200 at 200 goes 1, 2, 4 and stops, since 1200/4/2 = 150 < 200; the decode
        // is 400x300.
        while (sampleSize > 0 && bounds.outWidth / options.inSampleSize / 2 >= sampleSize
                && bounds.outHeight / options.inSampleSize / 2 >= sampleSize) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return null;
        if (crop) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Crops a centred square. Example: 400x300 gives side 300 at x offset 50, y offset 0.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        if (width > 0 && bitmap.getWidth() != width)
            bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
        return bitmap;
    }

    private void show(ImageView imageView, Bitmap bitmap) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (preResize && params != null) {
            // Without a bitmap the view is sized imageWidth by imageWidth as a placeholder square.
            params.width = bitmap != null ? bitmap.getWidth() : imageWidth;
            params.height = bitmap != null ? bitmap.getHeight() : imageWidth;
            imageView.setLayoutParams(params);
        }
        if (detailView) imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Background images go to the view's background; every other type goes to its image
        // source.
        if (imageType == StaticValues.ImageType.Background) {
            if (bitmap != null) imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            else imageView.setBackgroundResource(defaultDrawable);
        } else if (bitmap != null) imageView.setImageBitmap(bitmap);
        else imageView.setImageResource(defaultDrawable);
    }

    public void clearCache() {
        // The memory cache is static, so this clears it for every loader.
        memoryCache.evictAll();
        File[] files = cacheDir.listFiles();
        // Deletes every file in the directory, temp files included.
        if (files != null) for (File file : files) file.delete();
    }

    public void setDefaultDrawable(int defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    public void setRequiredSize(boolean requiredSize) {
        // Read at the next display call, which then uses REQUIRED_SIZE or no subsampling.
        this.requiredSize = requiredSize;
    }

    public void setREQUIRED_SIZE(int REQUIRED_SIZE) {
        // Takes effect only while requiredSize is true.
        this.REQUIRED_SIZE = REQUIRED_SIZE;
    }

    public void setImageWidth(int imageWidth) {
        // Used both as the target width for resize and as the placeholder size for preResize.
        this.imageWidth = imageWidth;
    }

    public void setResize(boolean resize) {
        this.resize = resize;
    }

    public void setPreResize(boolean preResize) {
        // Read when a result is shown, not when display is called.
        this.preResize = preResize;
    }

    public void setSquare(boolean square) {
        // Ignored while detailView is set.
        this.square = square;
    }

    public void setDetailView(boolean detailView) {
        // Turns off square cropping for later display calls and makes show fit the whole image.
        this.detailView = detailView;
    }
}
