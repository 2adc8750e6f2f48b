/*
 * Shows the language list and sets up the ad area around it from a config value read through
 * AdsTestUtils.isShowChooseLanguage. initViews creates adManager only for users without a
 * purchase, clamps the config and lays out either a banner or native ads. Picking a row stores the
 * language and reveals the next and done controls. Next, done and back all end in openOnboarding,
 * which saves the language, applies it as the locale, starts one of two onboarding screens and
 * finishes this one. All view access goes through findCachedView.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.ConstantAds
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.core.adslib.sdk.viewcustom.OneNativeContainer

import app.activity.BaseActivity
import analytics.Analytics
import app.common.AppConstants
import common.LocaleUtils
import app.common.PrefsStore
import app.ui.LanguageAdapter
import com.obvenor.contactwallpaper.R

class SelectLanguageActivity : BaseActivity() {

    /**
     * Filled only when findViewById finds the view, so an id missing from the layout is looked up
     * again on every call.
     */
    val cachedViews = mutableMapOf<Int, View?>()
    override fun getLayoutId(): Int = R.layout.activity_select_language
    override fun getPaddedView(): ViewGroup? = findCachedView(R.id.rootLayout) as LinearLayout?
    private var selectedLanguage = ""
    /**
     * Null for purchasers and for config 0; every ad call uses ?. on it, so those loads are
     * skipped then.
     */
    private var adManager: AdManager? = null

    /**
     * Used only for config 8: the banner container is shown, both native containers are hidden,
     * and a collapsible banner loads into the container's frame.
     */
    private fun showBannerAd() {
        findCachedView(R.id.bannerContainer)!!.visibility = View.VISIBLE
        findCachedView(R.id.nativeContainer)!!.visibility = View.GONE
        findCachedView(R.id.nativeTopContainer)!!.visibility = View.GONE

        adManager?.initBannerCollapsible((findCachedView(R.id.bannerContainer) as OneBannerContainer).frameContainer, false)
    }

    /**
     * checkConfig indexes both adsLayouts and bgDoneDrawables, so it must be valid for both;
     * initViews clamps it only against adsLayouts.size.
     */
    private fun applyLanguageLayout(checkConfig: Int) {
        findCachedView(R.id.bannerContainer)!!.visibility = View.GONE
        findCachedView(R.id.nativeTopContainer)!!.visibility = View.GONE
        findCachedView(R.id.nativeContainer)!!.visibility = View.VISIBLE
        // Read before the zero check, so index 0 must exist even though config 0 loads no native
        // ad.
        val nativeAdLayout = AppConstants.adsLayouts[checkConfig]
        if (checkConfig != 0) {
            findCachedView(R.id.nativeContainer)!!.visibility = View.VISIBLE
            // For config 9 the bottom container always gets a fresh load, because the cached ad is
            // placed in the top container below; that bottom ad stays hidden until a language is
            // picked.
            if (PrefsStore.getInstance().isCacheNativeAdsTip() && checkConfig != 9 && ConstantAds.unifiedNativeAdLanguage != null) {
                AdManager.showNativeCacheLanguage(this, findCachedView(R.id.nativeContainer) as OneNativeContainer, nativeAdLayout)
            } else {
                adManager?.initNativeOther(findCachedView(R.id.nativeContainer) as OneNativeContainer, nativeAdLayout)
            }
            // Config 9 shows the low-CTA native ad on top and hides the next button
            if (checkConfig == 9) {
                if (PrefsStore.getInstance().isCacheNativeAdsTip() && ConstantAds.unifiedNativeAdLanguage != null) {
                    AdManager.showNativeCacheLanguage(
                        this,
                        findCachedView(R.id.nativeTopContainer) as OneNativeContainer,
                        R.layout.layout_adsnative_low_cta_language
                    )
                } else {
                    adManager?.initNativeTopHome(
                        findCachedView(R.id.nativeTopContainer) as OneNativeContainer,
                        R.layout.layout_adsnative_low_cta_language
                    )
                }
                findCachedView(R.id.nativeTopContainer)!!.visibility = View.VISIBLE
                findCachedView(R.id.nativeContainer)!!.visibility = View.GONE
                findCachedView(R.id.nextButton)!!.visibility = View.INVISIBLE
            }
        } else {
            // Config 0 drops the ad manager and hides the whole ad area.
            adManager = null
            findCachedView(R.id.adsLayout)!!.visibility = View.GONE
        }
        // Example: config 4 shows nextText in white, while config 3 hides it and sets it to black.
        findCachedView(R.id.nextButton)!!.setBackgroundResource(
            AppConstants.bgDoneDrawables[checkConfig]
        )
        findCachedView(R.id.styleTwoImage)!!.visibility = if (checkConfig == 2) View.VISIBLE else View.GONE
        findCachedView(R.id.pickedStyleImage)!!.visibility =
            if (AppConstants.pickedIndices.contains(checkConfig)) View.VISIBLE else View.GONE
        findCachedView(R.id.nextText)!!.visibility =
            if (checkConfig == 4 || checkConfig == 5) View.VISIBLE else View.GONE
        (findCachedView(R.id.nextText) as TextView).setTextColor(
            ContextCompat.getColor(this, if (checkConfig in 4..5) R.color.white else R.color.black)
        )
    }

    override fun initViews() {
        if (!AdsTestUtils.isInAppPurchase(this)) {
            adManager = AdManager(this, lifecycle, "SelectLanguage")
            findCachedView(R.id.adsLayout)!!.visibility = View.VISIBLE
        } else {
            findCachedView(R.id.adsLayout)!!.visibility = View.GONE
        }
        var checkConfig = AdsTestUtils.isShowChooseLanguage(this)
        // Example: with 10 entries in adsLayouts, a value of 12 becomes 7; negative values are not
        // clamped.
        if (checkConfig >= AppConstants.adsLayouts.size) checkConfig = 7
        // Config 8 skips applyLanguageLayout, so the next button background and style images keep
        // their layout defaults.
        if (checkConfig == 8) {
            showBannerAd()
        } else {
            applyLanguageLayout(checkConfig)
        }
        if (PrefsStore.getInstance().isCacheNativeAdsTip()) {
            // Uses its own AdManager instead of adManager, so it runs even when adManager is null
            // (purchase or config 0).
            AdManager(this, lifecycle, "onboardCache").initNativeOnboardingCache()
        }
    }

    override fun initData() {
        // SplashActivity reads this flag to decide whether to route here again.
        PrefsStore.getInstance().setOpenedSelectLanguage(true)
        Analytics.logEvent("SELECT_LANGUAGE_ACTIVITY")
        val languageAdapter = LanguageAdapter(
            this,
            LocaleUtils.getLanguageNames(this),
            object : LanguageAdapter.LanguageClickListener {
                override fun onLanguageSelected(languageSelected: String) {
                    Analytics.logEvent("SELECT_LANGUAGE_SELECT_" + LocaleUtils.getLanguageTag(languageSelected, this@SelectLanguageActivity))
                    selectedLanguage = languageSelected
                    findCachedView(R.id.nextButton)!!.visibility = View.VISIBLE
                    findCachedView(R.id.doneImage)!!.visibility = View.VISIBLE
                    // Re-reads the raw config; for config 9 the first pick swaps the top native ad
                    // for the bottom one.
                    if (AdsTestUtils.isShowChooseLanguage(this@SelectLanguageActivity) == 9) {
                        findCachedView(R.id.nativeContainer)!!.visibility = View.VISIBLE
                        findCachedView(R.id.nativeTopContainer)!!.visibility = View.GONE
                    }
                }
            }
        )
        (findCachedView(R.id.languageList) as RecyclerView).adapter = languageAdapter
    }

    /**
     * Both controls lead to openOnboarding; only the next button logs an event.
     */
    override fun initListeners() {
        findCachedView(R.id.nextButton)!!.setOnClickListener {
            Analytics.logEvent("SELECT_LANGUAGE_NEXT")
            openOnboarding()
        }

        findCachedView(R.id.doneImage)!!.setOnClickListener {
            openOnboarding()
        }
    }

    private fun openOnboarding() {
        LocaleUtils.saveLanguage(selectedLanguage)
        // The locale is applied before the next activity starts, so it opens in the chosen
        // language.
        LocaleUtils.setLocale(this, LocaleUtils.getLanguageTag(selectedLanguage, this))
        // A value of 7 selects the full onboarding screen; any other value selects the regular
        // one.
        val intent = if (AdsTestUtils.isShowOnBoarding(this) == 7) {
            Intent(this, OnboardingFullActivity::class.java)
        } else {
            Intent(this, OnboardingActivity::class.java)
        }
        intent.action = "onboarding"
        startActivity(intent)
        // Finishing keeps this screen out of the back stack.
        finish()
    }

    /**
     * Back discards any pick, saves the default language string and moves forward, like next,
     * instead of leaving the app.
     */
    override fun onBackPressed() {
        Analytics.logEvent("SELECT_LANGUAGE_BACK")
        selectedLanguage = getString(R.string.language_default)
        LocaleUtils.saveLanguage(selectedLanguage)
        LocaleUtils.setLocale(this, LocaleUtils.getLanguageTag(selectedLanguage, this))
        openOnboarding()
    }

    // Looks up a view by id once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                cachedViews[id] = view
            }
        }
        return view
    }
}
