package lib.limited;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;

import java.io.File;
import java.io.IOException;

import lib.disk.DiskCache;
import lib.naming.FileNameGenerator;

/** Universal Image Loader's size- and count-limited disk cache. */
public class LimitedDiskCache extends LruDiskCache implements DiskCache {

    public LimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize,
                            int cacheMaxFileCount) throws IOException {
        super(cacheDir, reserveCacheDir, fileNameGenerator, cacheMaxSize, cacheMaxFileCount);
    }
}
