package ad.util;

import android.app.Activity;

public class ActivityUtil {

    /** Whether the activity can still show something: neither finishing nor destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
