/*
 * Robolectric tests of the ad library through the app's screens. They cover banner and native
 * fill, interstitial pacing by time and by click count, and the discard popup's call counter. They
 * also cover the single answer to a rewarded request, app-open ads on return to the foreground,
 * and the splash fallback. Each test first seeds the ads_settings preferences or the static
 * counters, then drives the activities. It reads the library's counters and timestamps to tell
 * whether an ad was shown.
 */
package com.core.adslib.sdk

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import app.common.PrefsStore
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.openbeta.AppOpenManager
import com.core.adslib.sdk.openbeta.BaseOpenApplication
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.core.adslib.sdk.viewcustom.OneNativeContainer
import com.google.android.gms.ads.AdView
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.StartTest
import com.obvenor.contactwallpaper.activity.BackupActivity
import com.obvenor.contactwallpaper.activity.MainActivity
import com.obvenor.contactwallpaper.activity.SelectContactActivity
import com.obvenor.contactwallpaper.activity.SelectLanguageActivity
import com.obvenor.contactwallpaper.activity.SettingActivity
import com.obvenor.contactwallpaper.activity.adHeadline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsLibraryTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Editor over the ads_settings preferences; each test changes only the keys it needs and
     * applies them.
     */
    private fun settings() = app.getSharedPreferences("ads_settings", Context.MODE_PRIVATE).edit()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Unlike idle, this advances the simulated clock, so delayed ad callbacks get to run.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun bannerAndNativeAdsFillTheirContainersButNotForAPurchaser() {
        // Both cases run in one test with fresh activities on each pass, so the purchase flag is
        // set before any ad view is built.
        for (purchaser in listOf(false, true)) {
            AdsTestUtils.setInAppPurchase(app, purchaser)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val backup = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
            idle()
            val native = main.findViewById<OneNativeContainer>(R.id.nativeBottomContainer)
            val banner = backup.findViewById<OneBannerContainer>(R.id.viewBanner).frameContainer
            if (purchaser) {
                // A sum of zero means both slots stay empty for a purchaser.
                assertEquals(0, native.childCount + banner.childCount)
            } else {
                assertEquals("Ad", adHeadline(native))
                assertTrue(banner.getChildAt(0) is AdView)
            }
        }
    }

    @Test
    fun interstitialPopupShowsBeforeTheNextScreenOncePerDelay() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // A zero last-show time puts the interstitial delay in the past, so the first click can
        // show an ad.
        AppOpenManager.setLastTimeShowAds(0)
        ConstantAds.countPreviewPhoto = 0
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Drains the activities started during setup, so the next read sees only the navigation
        // from the click.
        while (shadowOf(main).nextStartedActivity != null) Unit
        val selectContact = main.findViewById<View>(R.id.selectContactButton)

        selectContact.performClick()
        idle()
        val shownAt = AppOpenManager.getLastTimeShowAds()
        // A positive timestamp means the interstitial was shown. The sleep before the second click
        // makes any new show record a different time, so an unchanged value proves no second ad.
        assertTrue(shownAt > 0)
        assertEquals(SelectContactActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // Within the delay (getAdstime_delay) the next screen opens without another ad.
        Thread.sleep(5)
        selectContact.performClick()
        idle()
        assertEquals(shownAt, AppOpenManager.getLastTimeShowAds())
        assertEquals(SelectContactActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun discardPopupShowsOnceInEachCountOfCalls() {
        // A count of 3, with the counter at 0, gives the pattern true, false, false, true: call 1
        // shows, calls 2 and 3 are skipped, and call 4 shows.
        settings().putInt("count_discard", 3).apply()
        ConstantAds.countDiscard = 0
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adManager = AdManager(main, main.lifecycle, "discard").apply { initPopupInApp(null) }
        idle()
        val shown = (1..4).map {
            // Resetting the time before each call leaves the call counter as the only gate.
            AppOpenManager.setLastTimeShowAds(0)
            adManager.showPopInAppDiscard(object : OnAdsPopupListener {
                override fun onReloadPopupAds() = adManager.reloadAds()
                override fun onAdsClose() {}
                override fun onAdOpened() {}
            })
            // Three simulated seconds let the popup's delayed show run before the timestamp is
            // read.
            idleFor(3000)
            AppOpenManager.getLastTimeShowAds() > 0
        }
        assertEquals(listOf(true, false, false, true), shown)
    }

    @Test
    fun rewardedAdAnswersARequestOnceWhenItsReloadFails() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adManager = AdManager(main, main.lifecycle, "reward").apply { initRewardAds() }
        idle()
        val answers = mutableListOf<String>()
        val listener = object : RewardedVideoListener {
            override fun onUnlockFeatures() { answers += "unlock" }
            override fun onRewardedVideoAdLoadedFail() { answers += "fail" }
            override fun onRetryVideoReward() { answers += "retry" }
        }
        // The rewarded ad shows and unlocks; the reload after it fails, and the request was answered already.
        settings().putString("reward", "").apply()
        adManager.showRewardAds(listener)
        idle()
        // Exactly one unlock and no fail: the failed reload must not answer the request a second
        // time.
        assertEquals(listOf("unlock"), answers)
    }

    @Test
    fun dalneRexInterstitialShowsBeforeNavigationAndBackOnceClicksReachTheThreshold() {
        // A zero popup delay leaves the click threshold as the only gate.
        PrefsStore.getInstance().setTimeDelayShowPopup(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val settingsIntent = Intent(main, SettingActivity::class.java)
        while (shadowOf(main).nextStartedActivity != null) Unit

        // The click count is shared by every screen: navigations and back presses go straight on until it
        // reaches the threshold, then the interstitial shows first and the action follows its dismissal.
        var navigated = false
        repeat(10) {
            if (!navigated) {
                main.startActivity(settingsIntent)
                // No intent recorded right after startActivity means the interstitial held back
                // the navigation. Idling lets the ad close, and the same intent must then go out.
                if (shadowOf(main).nextStartedActivity == null) {
                    idle()
                    assertEquals(settingsIntent.component, shadowOf(main).nextStartedActivity.component)
                    navigated = true
                }
            } else {
                // Each back attempt uses a fresh settings screen. A screen that does not finish at
                // once was held by the interstitial, and must finish after idling.
                val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
                settings.onBackPressedDispatcher.onBackPressed()
                if (!settings.isFinishing) {
                    idle()
                    assertTrue(settings.isFinishing)
                    return
                }
            }
        }
        // Ten attempts without a hold-back fail the test, and the message names the stage that
        // never saw one.
        fail(if (navigated) "no interstitial before back" else "no interstitial before a navigation")
    }

    @Test
    fun appOpenAdShowsWhenTheAppReturnsToTheForegroundExceptOnExcludedScreens() {
        // A zero resume delay and a zero show count let the first return to the foreground show
        // the app-open ad.
        settings().putLong("timedelay_appopen_resume", 0).apply()
        AppOpenManager.setCountAppOpenShowed(0)
        // The first start of the process loads the app-open ad.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        backgroundAndBack(main)
        // One return to the foreground shows exactly one app-open ad.
        assertEquals(1, AppOpenManager.getCountAppOpenShowed())

        // With MainActivity excluded, the count stays at one after the next return.
        BaseOpenApplication.getAppOpenManager().setListActivityNotShowAds(MainActivity::class.java)
        backgroundAndBack(main)
        assertEquals(1, AppOpenManager.getCountAppOpenShowed())
    }

    private fun backgroundAndBack(controller: ActivityController<*>) {
        // Waits 800 ms, longer than ProcessLifecycleOwner's 700 ms wait before it reports the
        // process stopped, so the return counts as a new foreground.
        controller.pause().stop()
        idleFor(800)
        controller.restart().resume()
        idle()
    }

    @Test
    fun splashShowsItsInterstitialOnlyWhenTheAppOpenAdFailsThenMovesOn() {
        // A countEditor above zero shows that the splash interstitial was shown; either way, the
        // splash must lead to SelectLanguageActivity.
        settings().putString("app_open_beta", "").putInt("splash_delay", 3).apply()
        ConstantAds.countEditor = 0
        assertEquals(SelectLanguageActivity::class.java.name, StartTest().screenAfterSplash())
        assertTrue(ConstantAds.countEditor > 0)

        // A later splash whose app-open ad loads, held back on a first open, shows no interstitial.
        settings().remove("app_open_beta").putInt("is_showfirst_openbeta", 1).apply()
        ConstantAds.countEditor = 0
        assertEquals(SelectLanguageActivity::class.java.name, StartTest().screenAfterSplash())
        // A count of zero confirms that no interstitial was shown on this run.
        assertEquals(0, ConstantAds.countEditor)
    }
}
