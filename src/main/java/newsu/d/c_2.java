package newsu.d;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** Universal Image Loader's file names from the URI's MD5. */
public class c_2 extends Md5FileNameGenerator implements a {
}
