package mobi.alriro.collagequick.album.decoration.base;

import android.util.SparseArray;

/**
 * Header views of the decorations, kept by the group's first position so a header is built once.
 * With caching off nothing is kept and get always answers null.
 */
public class CacheUtil<T> {

    private final SparseArray<T> cache = new SparseArray<>();
    private boolean cacheable = true;

    public T get(int position) {
        return cacheable ? cache.get(position) : null;
    }

    public void put(int position, T value) {
        if (cacheable) cache.put(position, value);
    }

    public void clean() {
        cache.clear();
    }

    /** Turns caching on or off; off also empties the cache. */
    public void isCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        if (!cacheable) cache.clear();
    }
}
