package newsu.g;

import android.content.Context;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.concurrent.Executor;

import newsu.h.g;

/** Universal Image Loader's configuration defaults and storage folders, and a dp conversion. */
public class a {

    public static Executor a(int threadPoolSize, int threadPriority, g tasksProcessingOrder) {
        return DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, tasksProcessingOrder.type());
    }

    public static File a(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }

    public static File a(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }

    public static int a(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
