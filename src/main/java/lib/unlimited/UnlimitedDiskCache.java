package lib.unlimited;

import java.io.File;

import lib.disk.DiskCache;
import lib.naming.FileNameGenerator;

/** Universal Image Loader's unlimited disk cache. */
public class UnlimitedDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache implements DiskCache {

    public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
