/*
 * Process-wide holder of the application context; get returns null until create has run.
 */
package com.core.adslib.sdk.openbeta;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class AppContext {
    private static AppContext instance;
    private final Context context;

    private AppContext(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held.
        this.context = context.getApplicationContext();
    }

    public static void create(Context context) {
        instance = new AppContext(context);
    }

    public static AppContext get() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
