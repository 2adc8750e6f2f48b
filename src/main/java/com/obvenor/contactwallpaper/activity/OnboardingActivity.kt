/*
 * Runs a four-page onboarding ViewPager and chooses an ad layout from
 * AdsTestUtils.isShowOnBoarding. Each page fragment receives this activity as its
 * NextPageListener, so its next action calls onNextPage. onNextPage moves one page forward, or on
 * the fourth page starts MainActivity and finishes. initViews calls one show method, which
 * initializes the ad and sets the visibility of the four ad containers. onPageSelected then
 * adjusts that visibility per page; for mode 6 it uses lastPageReached, which stays true once set.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.viewpager.widget.ViewPager
import app.activity.BaseActivity
import onboarding.FirstPageFragment
import onboarding.FourthPageFragment
import onboarding.OnboardingFragment
import onboarding.SecondPageFragment
import onboarding.ThirdPageFragment
import app.ui.TabFragmentAdapter
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.FirebaseTracking
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.core.adslib.sdk.viewcustom.OneNativeContainer
import com.core.adslib.sdk.viewcustom.OneNativeSmallContainer
import com.obvenor.contactwallpaper.R

class OnboardingActivity : BaseActivity(), OnboardingFragment.NextPageListener {

    private var adManager: AdManager? = null
    /**
     * Goes from false to true only once, so swiping back after reaching the last page keeps the
     * mode 6 layout in its swapped state.
     */
    private var lastPageReached = false

    override fun getLayoutId(): Int = R.layout.activity_onbroading

    override fun getPaddedView(): ViewGroup? = null

    override fun initData() {

        val controller = WindowCompat.getInsetsController(window, window.decorView)!!

        // Setting this to true makes the status bar icons dark so they stay readable on a light
        // background.
        controller.isAppearanceLightStatusBars = true
        FirebaseTracking.logEventFirebase(this, "ONBOARDING_ACTIVITY")

        // Pages are added in order, so pager positions 0 to 3 map to the first through fourth
        // fragments; each title is empty.
        val adapter = TabFragmentAdapter(supportFragmentManager)

        adapter.addFragment(
            FirstPageFragment().apply { setNextPageListener(this@OnboardingActivity) },
            ""
        )
        adapter.addFragment(
            SecondPageFragment().apply { setNextPageListener(this@OnboardingActivity) },
            ""
        )
        adapter.addFragment(
            ThirdPageFragment().apply { setNextPageListener(this@OnboardingActivity) },
            ""
        )
        adapter.addFragment(
            FourthPageFragment().apply { setNextPageListener(this@OnboardingActivity) },
            ""
        )

        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
    }

    override fun initListeners() {

        findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {

                    // Runs for every mode except 1 and 2, which includes 0, 3, 6 and any unlisted
                    // value. In mode 3 on position 2, adsFrame and the onboarding native are both
                    // hidden; on position 0, both are shown.
                    if (
                        AdsTestUtils.isShowOnBoarding(this@OnboardingActivity) != 1 &&
                        AdsTestUtils.isShowOnBoarding(this@OnboardingActivity) != 2
                    ) {

                        findViewById<FrameLayout>(R.id.adsFrame).visibility =
                            if (position == 1 || position == 2) GONE else VISIBLE

                        findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer).visibility =
                            if (position == 0) VISIBLE else GONE
                    }

                    // Remember once the last page has been shown
                    if (!lastPageReached) {

                        // The adapter is set in initData; with four pages the last position is
                        // 3.
                        val count = findViewById<ViewPager>(R.id.viewPager).adapter!!.count

                        if (position == count - 1) {
                            lastPageReached = true
                        }
                    }

                    // Runs after the block above, so in mode 6 it overrides the onboarding native
                    // visibility set there. For example, on position 1 before the last page, the
                    // first block hides that native and this block shows it again, while the top
                    // native stays hidden until the last page has been reached.
                    if (AdsTestUtils.isShowOnBoarding(this@OnboardingActivity) == 6) {

                        findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer).visibility =
                            if (!lastPageReached) VISIBLE else GONE

                        findViewById<OneNativeContainer>(R.id.nativeTopContainer).visibility =
                            if (!lastPageReached) GONE else VISIBLE
                    }
                }
            })
    }

    override fun onNextPage() {

        val pager = findViewById<ViewPager>(R.id.viewPager)
        val current = pager.currentItem

        // Index 3 is the fourth page; a next action from it leaves onboarding instead of moving
        // forward.
        if (current != 3) {
            pager.currentItem = current + 1
        } else {
            finishToMain()
        }
    }

    /**
     * super is not called, so back from any page goes straight to MainActivity instead of the
     * previous page.
     */
    override fun onBackPressed() {
        FirebaseTracking.logEventFirebase(this, "ONBOARDING_BACK")
        finishToMain()
    }

    private fun finishToMain() {

        // Starts MainActivity with the boolean extra set to true, then finish() removes onboarding
        // from the back stack.
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                putExtra("MAIN_OPEN_BY_ONBOARDING", true)
            }
        )
        finish()
    }

    override fun initViews() {

        adManager = AdManager(this, lifecycle, "Onboarding")

        // Values outside 0, 1, 2, 3 and 6 fall back to the banner. Value 0 hides the whole
        // adsFrame without starting any ad.
        when (AdsTestUtils.isShowOnBoarding(this)) {
            0 -> findViewById<FrameLayout>(R.id.adsFrame).visibility = GONE
            1 -> showBannerAd()
            2 -> showSmallNativeAd()
            3 -> showNativeOnboardingAd()
            6 -> showTwoNativeAds()
            else -> showBannerAd()
        }
    }

    /**
     * Each show method starts its ad and sets exactly one of the four containers to visible,
     * hiding the other three.
     */
    private fun showBannerAd() {

        // adManager is assigned just above in initViews; the safe call skips ad setup if it is
        // null.
        adManager?.initBannerHome(
            findViewById<OneBannerContainer>(R.id.bannerContainer),
            findViewById<OneBannerContainer>(R.id.bannerContainer).getFrameContainer()
        )

        findViewById<OneBannerContainer>(R.id.bannerContainer).visibility = VISIBLE
        findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer).visibility = GONE
        findViewById<OneNativeContainer>(R.id.nativeTopContainer).visibility = GONE
        findViewById<OneNativeSmallContainer>(R.id.nativeSmallContainer).visibility = GONE
    }

    private fun showSmallNativeAd() {

        adManager?.initNativeOnboarding(
            findViewById<OneNativeSmallContainer>(R.id.nativeSmallContainer),
            R.layout.layout_adsnative_google_small_onboarding
        )

        findViewById<OneBannerContainer>(R.id.bannerContainer).visibility = GONE
        findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer).visibility = GONE
        findViewById<OneNativeContainer>(R.id.nativeTopContainer).visibility = GONE
        findViewById<OneNativeSmallContainer>(R.id.nativeSmallContainer).visibility = VISIBLE
    }

    private fun showNativeOnboardingAd() {

        adManager?.initNativeOnboarding(
            findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer),
            R.layout.layout_adsnative_onboarding
        )

        findViewById<OneBannerContainer>(R.id.bannerContainer).visibility = GONE
        findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer).visibility = VISIBLE
        findViewById<OneNativeContainer>(R.id.nativeTopContainer).visibility = GONE
        findViewById<OneNativeSmallContainer>(R.id.nativeSmallContainer).visibility = GONE
    }

    /**
     * Starts both natives but shows only the onboarding container; onPageSelected shows the top
     * container once the last page is reached.
     */
    private fun showTwoNativeAds() {

        adManager?.initNativeOnboarding(
            findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer),
            R.layout.layout_adsnative_onboarding
        )

        adManager?.initNativeTopHome(
            findViewById<OneNativeContainer>(R.id.nativeTopContainer),
            R.layout.layout_adsnative_low_cta_onboarding
        )

        findViewById<OneBannerContainer>(R.id.bannerContainer).visibility = GONE
        findViewById<OneNativeContainer>(R.id.nativeOnboardingContainer).visibility = VISIBLE
        findViewById<OneNativeContainer>(R.id.nativeTopContainer).visibility = GONE
        findViewById<OneNativeSmallContainer>(R.id.nativeSmallContainer).visibility = GONE
    }
}
