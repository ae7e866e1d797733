package lib.naming;

/** Universal Image Loader's cache file name generator. */
public interface FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator {
}
