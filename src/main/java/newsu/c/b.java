package newsu.c;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;

import java.io.File;
import java.io.IOException;

/** Universal Image Loader's size- and count-limited disk cache. */
public class b extends LruDiskCache implements newsu.a.a {

    public b(File cacheDir, File reserveCacheDir, newsu.d.a fileNameGenerator, long cacheMaxSize, int cacheMaxFileCount)
            throws IOException {
        super(cacheDir, reserveCacheDir, fileNameGenerator, cacheMaxSize, cacheMaxFileCount);
    }
}
