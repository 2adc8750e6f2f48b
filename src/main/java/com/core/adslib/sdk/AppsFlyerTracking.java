/*
 * Starts AppsFlyer for the whole app: init must come before start, and no conversion listener is
 * registered.
 */
package com.core.adslib.sdk;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.obvenor.contactwallpaper.R;

public class AppsFlyerTracking {
    /** The dev key comes from the appsflyer_dev_key string. */
    public static void initAppsFlyer(Application application) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.init(application.getString(R.string.appsflyer_dev_key), null, application);
        appsFlyer.start(application);
    }
}
