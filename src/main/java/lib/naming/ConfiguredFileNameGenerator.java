package lib.naming;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** Universal Image Loader's file names from the URI's MD5. */
public class ConfiguredFileNameGenerator extends Md5FileNameGenerator implements FileNameGenerator {
}
