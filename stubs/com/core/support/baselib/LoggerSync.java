// Stand-in for the maker's remote-config service (com.core.support.baselib, not rebuilt). No config server is
// reachable, so every load reports an error and the app runs on its default settings.
package com.core.support.baselib;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class LoggerSync {
    private LoggerSync() {
    }

    public static void init(Application app) {
    }

    public static void loadConfig(Activity activity, ConfigListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onErrorMessage);
    }
}
