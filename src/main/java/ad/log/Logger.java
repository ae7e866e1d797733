package ad.log;

import android.util.Log;

/** The ad SDK's log, written at and above the level set by AdManager. */
public class Logger {

    private static int level = Log.ERROR;

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable error) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message, error);
        }
    }

    public static void error(String tag, String message) {
        if (level <= Log.ERROR) {
            Log.e(tag, message);
        }
    }
}
