package com.n.newssdk.utils;

import android.content.Context;

/**
 * The application context the news SDK was initialised with.
 */
public class ContextHolder {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
