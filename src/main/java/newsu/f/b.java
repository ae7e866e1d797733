package newsu.f;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/** Universal Image Loader's LRU memory cache. */
public class b extends LruMemoryCache {

    public b(int maxSize) {
        super(maxSize);
    }
}
