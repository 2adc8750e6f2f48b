package com.core.adslib.sdk

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.common.PrefsStore
import app.contactphoto.showPopupAd
import com.core.adslib.sdk.openbeta.AppOpenManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.core.adslib.sdk.viewcustom.OneNativeContainer
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.activity.BackupActivity
import com.obvenor.contactwallpaper.activity.MainActivity
import com.obvenor.contactwallpaper.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsLibraryTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bannerAndNativeAdsFillTheirContainers() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val backup = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
        idle()
        val native = main.findViewById<OneNativeContainer>(R.id.nativeBottomContainer).getChildAt(0) as NativeAdView
        assertEquals("Ad", native.findViewById<TextView>(R.id.ad_headline).text.toString())
        val banner = backup.findViewById<OneBannerContainer>(R.id.viewBanner).frameContainer
        assertTrue(banner.getChildAt(0) is AdView)
    }

    @Test
    fun interstitialPopupClosesBackToItsCaller() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adManager = AdManager(main, main.lifecycle, "Test")
        adManager.initPopupInApp(null)
        idle()
        var closed = false
        main.showPopupAd(adManager, true) { closed = true }
        assertFalse(closed)
        idle()
        assertTrue(closed)
        assertTrue(AppOpenManager.getLastTimeShowAds() > 0)
    }

    @Test
    fun interstitialShowsBeforeNavigationOnceClicksReachTheThreshold() {
        PrefsStore.getInstance().setTimeDelayShowPopup(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val settings = Intent(main, SettingActivity::class.java)
        while (shadowOf(main).nextStartedActivity != null) Unit

        // The click count is shared by every screen: navigations go straight on until it reaches the threshold,
        // then the interstitial shows first and the navigation follows its dismissal.
        repeat(10) {
            main.startActivity(settings)
            if (shadowOf(main).nextStartedActivity == null) {
                idle()
                assertEquals(settings.component, shadowOf(main).nextStartedActivity.component)
                return
            }
        }
        fail("no interstitial before a navigation")
    }
}
