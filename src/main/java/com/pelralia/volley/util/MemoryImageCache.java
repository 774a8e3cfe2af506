/*
 * Keys are the strings that ImageLoader passes; once the total size is over the limit, the least
 * recently used bitmaps go first.
 */
package com.pelralia.volley.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 内存图片缓存：按字节数限制的 LRU，上限为进程最大内存的八分之一。
 */
public class MemoryImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryImageCache() {
        // With a 256 MB heap the limit is 32 MB, counted in bytes.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes, the same unit as the limit: a 100x100 ARGB_8888 bitmap has 400-byte rows,
                // so 40000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
