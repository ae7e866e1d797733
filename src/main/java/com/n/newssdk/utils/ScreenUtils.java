package com.n.newssdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes from the system's display metrics, so no context is needed (ToastTabView calls
 * dp2px in a static initialiser).
 */
public class ScreenUtils {

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5F);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
