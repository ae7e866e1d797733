package newsu.p;

import com.nostra13.universalimageloader.utils.L;

/** Universal Image Loader's log. */
public class c_2 {

    public static void c(String message) {
        L.w(message);
    }

    public static void a(Throwable e) {
        L.e(e);
    }
}
