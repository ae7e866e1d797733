package newsu.a;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

/** Universal Image Loader's disk cache under the name the news plug-in uses. */
public interface a extends DiskCache {
}
