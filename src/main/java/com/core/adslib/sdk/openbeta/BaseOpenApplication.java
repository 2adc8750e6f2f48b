/*
 * Application base that creates the shared app context and logger on startup. It also offers steps
 * for callers to run in order: start AppsFlyer and Firebase, then create the app-open manager,
 * then load both app-open and splash interstitial ads.
 */
package com.core.adslib.sdk.openbeta;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.core.adslib.sdk.AppsFlyerTracking;
import com.core.support.baselib.LoggerSync;
import com.google.firebase.FirebaseApp;

public class BaseOpenApplication extends MultiDexApplication {

    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.create(getApplicationContext());
        LoggerSync.init(this);
    }

    public static AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    public void initAppsFlyerInApplicatonBeforeAppOpen() {
        AppsFlyerTracking.initAppsFlyer(this);
        FirebaseApp.initializeApp(this);
    }

    public void initOnlyAppOpenAfterApplyer() {
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * getAppOpenManager() stays null until initOnlyAppOpenAfterApplyer has run, so that step must
     * come before this call.
     */
    public void loadAd(@NonNull final Activity activity) {
        getAppOpenManager().loadAd(activity);
        InterSplashManager.getInstance().loadAd(activity);
    }

}
