/*
 * Loads push images from a memory cache, then a file in the app cache directory, then a network
 * download. It also offers helpers that crop, scale, round and rasterise bitmaps. Both caches are
 * keyed by MD5Util.encode of the URL. A download is written to the cache file and put in memory
 * before it is returned. Load outcomes come back as BitMapLoadResult, which carries either the
 * bitmap or a code and a message.
 */
package com.minovex.push.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtil {
    /**
     * The cache holds weak references, so a cached bitmap can be collected, and the lookup then
     * falls through to the file. sizeOf is not overridden, so the limit counts entries, up to
     * 2,097,152 of them, not bytes.
     */
    private static final LruCache<String, WeakReference<Bitmap>> lruCache = new LruCache<String, WeakReference<Bitmap>>(
            2 * 1024 * 1024);
    /**
     * Connect and read timeouts for downloads, in milliseconds.
     */
    private static final int TIME_OUT_DURATION = 15 * 1000;

    /**
     * Get Bitmap from cache or Download it
     */
    public static Bitmap getImageBitmap(Context context, String mediaUrl) {
        // Returns null when the load result carries an error.
        return getImageBitmapLoadResult(context, mediaUrl).getBitmap();
    }

    public static BitMapLoadResult getImageBitmapLoadResult(Context context, String mediaUrl) {
        if (TextUtils.isEmpty(mediaUrl)) {
            // Error codes by path: 0_3 for an empty URL, 0_1 when opening the connection fails,
            // and 0_2 when reading, caching or decoding the stream fails.
            return new BitMapLoadResult(null, "0_3", "empty url");
        }

        //Check Memory Cache
        String fileName = MD5Util.encode(mediaUrl);
        WeakReference<Bitmap> bitmapWeakReference = lruCache.get(fileName);
        if (bitmapWeakReference != null && bitmapWeakReference.get() != null) {
            Bitmap bitmap = bitmapWeakReference.get();
            // A recycled bitmap is not reused; it is replaced by the file or network copy.
            if (!bitmap.isRecycled()) {
                return new BitMapLoadResult(bitmap);
            }
        }

        //check Disk Cache
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, fileName);
        // If the file exists but cannot be read or decoded, control falls through to the download,
        // which overwrites it.
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                if (bitmap != null) {
                    // A file hit refills the memory cache.
                    lruCache.put(fileName, new WeakReference<>(bitmap));
                    return new BitMapLoadResult(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                //ignore
            }
        }


        try {
            URL url = new URL(mediaUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(TIME_OUT_DURATION);
            urlConnection.setReadTimeout(TIME_OUT_DURATION);
            urlConnection.connect();
            // try-with-resources closes the stream even when inputStreamToBitmap returns early.
            try (InputStream is = urlConnection.getInputStream()) {
                return inputStreamToBitmap(is, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new BitMapLoadResult(null, "0_1", e.toString());
        }
    }

    /**
     * Buffers the whole stream in memory, writes the bytes to cacheFile, then decodes the same
     * bytes. The bitmap is cached under the file name, which is the memory-cache key used by
     * getImageBitmapLoadResult. The file is written before decoding, so the bytes stay on disk
     * whatever the decode yields.
     */
    private static BitMapLoadResult inputStreamToBitmap(InputStream is, File cacheFile) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int size;
            while ((size = is.read(buf)) != -1) {
                bout.write(buf, 0, size);
            }
            bout.flush();
            is.close();
            byte[] imageData = bout.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);//创建输出流
            OutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(imageData);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // bout.size() equals imageData.length here.
            Bitmap bt = BitmapFactory.decodeByteArray(imageData, 0, bout.size());
            lruCache.put(cacheFile.getName(), new WeakReference<>(bt));
            bout.close();
            return new BitMapLoadResult(bt);
        } catch (Exception e) {
            e.printStackTrace();
            return new BitMapLoadResult(null, "0_2", e.toString());
        }
    }

    public static Bitmap getCropTopBitmap(int cropHeight, Bitmap bitmap) {
        // Clamps to the source height: for a bitmap 100 px tall and a cropHeight of 150, all 100
        // rows are kept. The result is a new bitmap of the top rows at full width.
        if (cropHeight > bitmap.getHeight()) {
            cropHeight = bitmap.getHeight();
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cropHeight);
    }

    /**
     * @param w      bitmap width
     * @param h      bitmap height
     * @param rx     round radius
     * @param colors color
     * @return rounded corner bitmap
     */
    public static Bitmap getCornerBitmap(int w, int h, int rx, String colors) {
        Bitmap bitmap = null;
        try {
            // An unparseable colour string throws before the bitmap is created, so null is
            // returned.
            int color = Color.parseColor(colors);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //去锯齿
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0, 0, w, h);
            // Draws one filled rounded rectangle over the whole bitmap, with both corner radii
            // equal to rx; the rest stays transparent.
            canvas.drawRoundRect(rectF, rx, rx, paint);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param w      bitmap width
     * @param h      bitmap height
     * @param rx     round radius
     * @param ry     round radius
     * @param colors color
     * @return rounded corner bitmap
     */
    public static Bitmap getCornerBitmap(int w, int h, int rx, int ry, String colors) {
        // Same as the other overload, except that rx and ry set the horizontal and vertical corner
        // radii separately.
        Bitmap bitmap = null;
        try {
            int color = Color.parseColor(colors);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //去锯齿
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0, 0, w, h);
            canvas.drawRoundRect(rectF, rx, ry, paint);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Drawable drawable = pm.getApplicationIcon(context.getPackageName());
            // A BitmapDrawable's own bitmap is returned directly.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    return bitmapDrawable.getBitmap();
                }
            }
            // Other drawables are rasterised at their intrinsic size. A size of 0 or less, which
            // drawables without an intrinsic size report, becomes 1 px.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Reached only when loading or drawing the icon throws.
        return null;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int targetHeight) {
        // Keeps the aspect ratio: a 200x100 bitmap with a targetHeight of 50 gives a ratio of 0.5
        // and a width of 100. The width is truncated toward zero.
        double ratio = 1.0 * targetHeight / bitmap.getHeight();
        int targetWidth = (int) (ratio * bitmap.getWidth());
        Bitmap result = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        // The input is recycled, so callers must not use it after this call.
        bitmap.recycle();
        return result;
    }
}
