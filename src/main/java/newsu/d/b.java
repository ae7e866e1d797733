package newsu.d;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

/** Universal Image Loader's file names from the URI's hash code. */
public class b extends HashCodeFileNameGenerator implements a {
}
