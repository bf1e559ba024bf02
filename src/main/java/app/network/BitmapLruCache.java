/*
 * Keeps decoded bitmaps in an LRU map keyed by URL so Volley's ImageLoader can reuse them, with
 * sizes counted in kilobytes.
 */
package app.network;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(BitmapLruCache.defaultCacheSize());
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Returns one eighth of the maximum heap the runtime allows, in KB as sizeOf counts.
     */
    public static int defaultCacheSize() {
        final int max = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return max / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Pixel bytes divided by 1024, so a 100x100 ARGB_8888 bitmap costs 400*100/1024 = 39
        // units, and one under 1 KB costs 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

}
