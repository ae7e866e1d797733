package newsu.b;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/** Universal Image Loader's unlimited disk cache. */
public class b extends UnlimitedDiskCache implements newsu.a.a {

    public b(File cacheDir, File reserveCacheDir, newsu.d.a fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
