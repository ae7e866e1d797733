package lib.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.concurrent.Executor;

import lib.assist.ProcessingOrder;

/**
 * The plug-in's helpers: hidden strings (returned unchanged), sizes, and Universal Image Loader's
 * executors and storage folders.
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

    public static Executor createExecutor(int threadPoolSize, int threadPriority, ProcessingOrder order) {
        return DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, order.type());
    }

    public static File getCacheDirectory(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }

    /** The app's own cache folder. */
    public static File getIndividualCacheDirectory(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }
}
