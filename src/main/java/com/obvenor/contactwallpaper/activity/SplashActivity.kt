/*
 * Runs the splash screen: it makes the system bars transparent and hidden, then decides which
 * activity the app-open manager continues to. If the user has already passed the language screen
 * and the open count has reached its limit, that is MainActivity; otherwise it is
 * SelectLanguageActivity, optionally with a native ad cached first. The manager's data is then
 * cleared, the layout is set, and the base splash flow starts with the progress bar.
 * attachBaseContext wraps the context with LocaleUtils so this screen uses the saved language.
 */
package com.obvenor.contactwallpaper.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.openbeta.BaseOpenApplication
import com.core.adslib.sdk.openbeta.SplashBaseActivity
import com.obvenor.contactwallpaper.R

import common.LocaleUtils
import app.common.PrefsStore
import analytics.Analytics
import app.contactphoto.isPurchased
@SuppressLint("CustomSplashScreen")
class SplashActivity : SplashBaseActivity() {

    /**
     * Same lookup cache as in SelectLanguageActivity; only non-null views are stored.
     */
    val viewCache = mutableMapOf<Int, View?>()
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content draws behind the system bars, which are hidden and come back only briefly on a
        // swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = window?.let {
            WindowCompat.getInsetsController(it, window.decorView)
        }
        window?.navigationBarColor = ContextCompat.getColor(this, R.color.color_transparent)
        windowInsetsController?.isAppearanceLightNavigationBars = true
        windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController?.isAppearanceLightStatusBars = true
        window?.statusBarColor = ContextCompat.getColor(this, R.color.color_transparent)
        supportActionBar?.hide()
        windowInsetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        val countShowLanguage = AdsTestUtils.checkCountShowLanguageNews(this)
        // Example: with countShowLanguage = 3, a countOpenApp of 2 still shows the language screen, and 3
        // does not.
        val shouldShowLanguage = PrefsStore.getInstance().getCountOpenApp() < countShowLanguage

        // On first run, isOpenedSelectLanguage is false, so the language screen is chosen whatever
        // the count is.
        if (PrefsStore.getInstance().isOpenedSelectLanguage() && !shouldShowLanguage) {
            Analytics.logEvent("SPLASH_OPEN_MAIN")
            BaseOpenApplication.getAppOpenManager().setMainActivityName(MainActivity::class.java)
        } else {
            BaseOpenApplication.getAppOpenManager().setMainActivityName(SelectLanguageActivity::class.java)
            Analytics.logEvent("SPLASH_OPEN_SELECT_LANGUAGE")
            if (PrefsStore.getInstance().isCacheNativeAdsTip()) {
                // Cache loading happens only on the language branch and only when the same
                // preference that SelectLanguageActivity checks before it uses a cached ad is set.
                AdManager(this, lifecycle, "languageCache").initNativeLanguageCache()
            }
        }

        // Cleared before the layout is set and before initSplashView starts the splash flow.
        BaseOpenApplication.getAppOpenManager().clearDataBeforeInitSplash()
        setContentView(R.layout.activity_splash)
        // View lookups must follow setContentView; a null result here would fail the non-null
        // TextView cast.
        if (isPurchased()) {
            (findCachedView(R.id.noticeText) as TextView).visibility = View.GONE
        }
        initSplashView(findCachedView(R.id.splashProgress) as ProgressBar?)
    }
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase))
    }

    // Looks up a view by id once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
