package com.obvenor.contactwallpaper

import android.content.Context
import com.core.adslib.sdk.openbeta.AppContext
import com.core.adslib.sdk.openbeta.BaseOpenApplication
import com.obvenor.contactwallpaper.activity.SplashActivity

/**
 * The app's Application: sets up tracking and the app-open ad manager before the splash starts.
 */
class BaseApplication : BaseOpenApplication() {

    override fun onCreate() {
        super.onCreate()
        initAppsFlyerInApplicatonBeforeAppOpen()
        initOnlyAppOpenAfterApplyer()
        getAppOpenManager().setSplashActivityName(SplashActivity::class.java)
    }

    companion object {
        @JvmStatic
        fun getContext(): Context = AppContext.get().context
    }
}
