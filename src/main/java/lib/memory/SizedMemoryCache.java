package lib.memory;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/** Universal Image Loader's LRU memory cache. */
public class SizedMemoryCache extends LruMemoryCache {

    public SizedMemoryCache(int maxSize) {
        super(maxSize);
    }
}
