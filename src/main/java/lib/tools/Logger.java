package lib.tools;

import com.nostra13.universalimageloader.utils.L;

/** Universal Image Loader's log. */
public class Logger {

    public static void warn(String message) {
        L.w(message);
    }

    public static void error(Throwable e) {
        L.e(e);
    }
}
