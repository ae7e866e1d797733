package lib.util;

import android.content.Context;

/**
 * The plug-in's helpers: hidden strings (returned unchanged) and sizes.
 */
public class Utils {

    public static String decode(String value) {
        return value;
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** A component's layout size, in pixels, as the dp the ad SDK takes. */
    public static int convertSize(Context context, float px) {
        return (int) px2dp(context, px);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
