package ad.cache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** Universal Image Loader's cache file names from the URI's MD5. */
public class DiskCacheHelper extends Md5FileNameGenerator {
}
