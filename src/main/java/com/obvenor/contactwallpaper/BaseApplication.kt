/*
 * An Application subclass whose onCreate runs its setup in a fixed order after the base class: the
 * two BaseOpenApplication init calls, then naming SplashActivity to the app-open manager, then
 * attaching the billing observer.
 */
package com.obvenor.contactwallpaper

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.core.adslib.sdk.openbeta.AppContext
import com.core.adslib.sdk.openbeta.BaseOpenApplication
import com.obvenor.contactwallpaper.activity.SplashActivity
import com.obvenor.contactwallpaper.iap.BillingClientLifecycle

/**
 * The app's Application: sets up tracking, the app-open ad manager and the purchase state before the splash starts.
 */
open class BaseApplication : BaseOpenApplication() {

    /**
     * Built on first access, which onCreate triggers when it registers the observer, and then kept
     * for as long as the Application lives.
     */
    val billingClientLifecycle by lazy { BillingClientLifecycle(this) }

    override fun onCreate() {
        super.onCreate()
        initAppsFlyerInApplicatonBeforeAppOpen()
        initOnlyAppOpenAfterApplyer()
        getAppOpenManager().setSplashActivityName(SplashActivity::class.java)
        // ProcessLifecycleOwner reports the app as a whole, so the observer follows the process
        // going to the foreground or background, not single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(billingClientLifecycle)
    }

    companion object {
        @JvmStatic
        fun getContext(): Context = AppContext.get().context
    }
}
