package lib.memory;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;

import java.util.Comparator;

/** Universal Image Loader's memory cache that keeps one size per image. */
public class KeyComparingMemoryCache extends FuzzyKeyMemoryCache {

    public KeyComparingMemoryCache(MemoryCache cache, Comparator<String> keyComparator) {
        super(cache, keyComparator);
    }
}
