package ad.util;

import android.os.SystemClock;

/** Counts the ad requests that found the ad config loaded, and when the last one did. */
public class LoadTracker {

    private static int count;
    private static long lastTime;

    public static synchronized void record() {
        count++;
        lastTime = SystemClock.elapsedRealtime();
    }
}
