package newsu.d;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/** Universal Image Loader's cache file name generator. */
public interface a extends FileNameGenerator {
}
