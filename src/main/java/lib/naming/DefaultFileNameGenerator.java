package lib.naming;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

/** Universal Image Loader's file names from the URI's hash code. */
public class DefaultFileNameGenerator extends HashCodeFileNameGenerator implements FileNameGenerator {
}
