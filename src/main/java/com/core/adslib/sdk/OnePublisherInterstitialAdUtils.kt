/*
 * Loads and shows a single interstitial ad for one activity. init stores the ad unit id and starts
 * a load; the load callback keeps the ad and attaches the shared full-screen callback and a
 * paid-event listener that reports revenue. showInterstitialAds and alwaysShowInterstitials either
 * show the held ad, after a countdown overlay when the activity is a BaseAppAdsActivity, or start
 * a reload and call onAdsClose at once. The full-screen callback resets the load flags and
 * notifies the listener after the ad is shown, dismissed or fails to show; on show and dismiss it
 * also updates AppOpenManager's showing flag and last-show time. The class observes the given
 * lifecycle to track isAppInBackground and to drop the ad on destroy.
 */
package com.core.adslib.sdk

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.core.adslib.sdk.FirebaseTracking.logEventFirebase
import com.core.adslib.sdk.NetworkUtil.isNetworkConnect
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.nonecopy.AdsTestUtils.getAdstime_delay
import com.core.adslib.sdk.nonecopy.AdsTestUtils.getDefaultAdRequest
import com.core.adslib.sdk.nonecopy.AdsTestUtils.isInAppPurchase
import com.core.adslib.sdk.nonecopy.AdsTestUtils.logs
import com.core.adslib.sdk.openbeta.AppContext
import com.core.adslib.sdk.openbeta.AppOpenManager
import com.core.adslib.sdk.openbeta.AppOpenManager.setIsIntertialAdsShowing
import com.core.adslib.sdk.openbeta.AppOpenManager.setLastTimeShowAds
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.obvenor.contactwallpaper.R

/**
 * lifecycle defaults to the activity's own lifecycle, so by default the observer's events follow
 * that activity.
 */
class OnePublisherInterstitialAdUtils(
    val activity: AppCompatActivity,
    val lifecycle: Lifecycle = activity.lifecycle,
    val trackingName: String
) : DefaultLifecycleObserver {
    private var publisherInterstitialAd: InterstitialAd? = null
    /**
     * Set true only in onAdShowedFullScreenContent and false in every other full-screen callback.
     */
    private var isShowedAds = false
    /**
     * Stored only just before showAds, so the full-screen callbacks notify the listener from the
     * most recent successful show call.
     */
    private var onAdsListener: OnAdsPopupListener? = null
    private var isAdsLoaded = false
    private var isAdsLoading = false
    var isAppInBackground = false
    /**
     * Stays empty until init sets it, and loadInterstitialAd requests this id, so init must run
     * before any load.
     */
    private var popupId = ""
    /**
     * One instance is shared by every ad this class loads, and onAdLoaded attaches it to each new
     * ad.
     */
    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                isShowedAds = false
                isAdsLoading = false
                isAdsLoaded = false
                logs(TAG, "AdDismissed")
                logEventFirebase(activity, trackingName + "_ADS_CLOSE")
                setIsIntertialAdsShowing(false)
                // This time is what isAllowShowAdsInapp compares against, so dismissing an ad
                // restarts the required gap.
                setLastTimeShowAds(System.currentTimeMillis())
                if (onAdsListener != null) {
                    onAdsListener!!.onAdsClose()
                }
                if (onAdsListener != null) {
                    onAdsListener!!.onReloadPopupAds()
                }
            }

            // Unlike dismiss, a failed show leaves AppOpenManager's showing flag and last-show
            // time untouched.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                isShowedAds = false
                isAdsLoading = false
                isAdsLoaded = false
                logs(TAG, "AdFailedToShow")
                logEventFirebase(activity, trackingName + "_ADS_FailedToShow")
                if (onAdsListener != null) {
                    onAdsListener!!.onAdsClose()
                }
                if (onAdsListener != null) {
                    onAdsListener!!.onReloadPopupAds()
                }
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                isShowedAds = true
                isAdsLoading = false
                // isAdsLoaded is cleared as soon as the ad shows, so canShowInterstitialAd stays
                // false until a new load finishes, even though publisherInterstitialAd still holds
                // the shown ad.
                isAdsLoaded = false
                logs(TAG, "AdShowed")
                logEventFirebase(activity, trackingName + "_ADS_DISPLAYED")
                setIsIntertialAdsShowing(true)
                setLastTimeShowAds(System.currentTimeMillis())
                if (onAdsListener != null) {
                    onAdsListener!!.onAdOpened()
                }
            }
        }

    init {
        // Registering here means Lifecycle replays onCreate and later events up to the current
        // state, so flags start in step with the activity.
        lifecycle.addObserver(this)
    }

    private val isAllowShowAdsInapp: Boolean
        get() = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() > getAdstime_delay(AppContext.get().context) * 1000

    private fun loadInterstitialAd() {
        // Without a network this returns before changing any flag, so the loading and loaded flags
        // keep their earlier values.
        if (!isNetworkConnect(activity)) return
        setIsIntertialAdsShowing(false)
        isAdsLoading = true
        isAdsLoaded = false
        InterstitialAd.load(
            activity,
            popupId,
            getDefaultAdRequest(AppContext.get().context),
            object : InterstitialAdLoadCallback() {
                // A failed load keeps whatever ad was held before, and nothing retries here; the
                // next reloadAds call starts a new load.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    logEventFirebase(activity, trackingName + "_ADS_FailedToLoad")
                    isAdsLoading = false
                    isAdsLoaded = false
                    logs(TAG, "onAdFailedToLoad: " + loadAdError.code + " msg: " + loadAdError.message)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    isAdsLoading = false
                    isAdsLoaded = true
                    logs(TAG, "onAdLoaded: ")
                    logEventFirebase(activity, trackingName + "_ADS_LOADED")
                    publisherInterstitialAd = interstitialAd
                    publisherInterstitialAd!!.fullScreenContentCallback = fullScreenContentCallback
                    // Revenue is reported with this instance's popupId.
                    publisherInterstitialAd!!.onPaidEventListener = OnPaidEventListener { adValue ->
                        AllAdsRevenueTracking.setRevenueAdmobEvent(
                            activity,
                            interstitialAd.responseInfo.loadedAdapterResponseInfo,
                            adValue,
                            "INTERSTITIAL",
                            popupId
                        )
                    }
                }
            })
    }

    /**
     * Same as showInterstitialAds but skips the time-gap check, so a loaded ad is shown however
     * recently another ad appeared.
     */
    fun alwaysShowInterstitials(adsListener: OnAdsPopupListener) {
        if (isInAppPurchase(activity)) {
            adsListener.onAdsClose()
            return
        }
        if (canShowInterstitialAd()) {
            onAdsListener = adsListener
            showAds()
        } else {
            reloadAds()
            // The listener is closed at once so the caller can continue while the reload runs in
            // the background.
            adsListener.onAdsClose()
        }
    }

    fun init(popInappId: String) {
        popupId = popInappId
        // Purchasers never start a load, but popupId is still stored first.
        if (isInAppPurchase(activity)) return
        loadInterstitialAd()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        logs(TAG, "onAdCreate")
        isAppInBackground = false
        setIsIntertialAdsShowing(false)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        logs(TAG, "onAdDestroy")
        isAppInBackground = true
        // With the ad cleared, canShowInterstitialAd fails and later show calls take the reload
        // path.
        publisherInterstitialAd = null
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        logs(TAG, "onAdPause")
        // isAppInBackground is true between onPause and onResume, and again after onDestroy.
        isAppInBackground = true
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        logs(TAG, "onAdResume")
        isAppInBackground = false
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        logs(TAG, "onAdStart")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        logs(TAG, "onAdStop")
    }

    /**
     * Calls loadInterstitialAd when the flag check passes; that method still returns early when
     * there is no network.
     */
    fun reloadAds() {
        if (!isAdsLoading || !isAdsLoaded) {
            logs(TAG, "reloadAds: ")
            loadInterstitialAd()
        }
    }

    fun showInterstitialAds(adsListener: OnAdsPopupListener) {
        if (isInAppPurchase(activity)) {
            adsListener.onAdsClose()
            return
        }
        // Enforces the minimum gap since the last recorded ad show; alwaysShowInterstitials omits
        // this check.
        if (!isAllowShowAdsInapp) {
            adsListener.onAdsClose()
            return
        }
        if (canShowInterstitialAd()) {
            onAdsListener = adsListener
            showAds()
        } else {
            reloadAds()
            adsListener.onAdsClose()
        }
    }

    private fun canShowInterstitialAd(): Boolean {
        // Both conditions are needed: the ad stays referenced after it has shown, while
        // isAdsLoaded marks that it has not been shown yet.
        return publisherInterstitialAd != null && isAdsLoaded
    }

    private fun showAds(): Job {
        // The coroutine runs on the main thread in a new scope, not one tied to the activity's
        // lifecycle.
        return CoroutineScope(Dispatchers.Main).launch {
            if (activity !is BaseAppAdsActivity) {
                publisherInterstitialAd?.show(activity)
            } else {
                var countdown = AdsTestUtils.getAdsshow_delay(activity)
                var currentTimer =
                    if (countdown <= 1000) 1 else (countdown / 1000).toInt() + 1
                // Counts down from currentTimer to 1, one second per step
                (0 until currentTimer).forEach {
                    activity.showLoadingAds(
                        activity.getString(
                            R.string.loading_ads
                        ) + " ( " + (currentTimer - it) + " )"
                    )
                    delay(1000)
                }
                activity.hideLoadingAds()
                // The safe call shows nothing if onDestroy cleared the ad during the countdown,
                // and in that case no full-screen callback reaches the listener.
                publisherInterstitialAd?.show(activity)
            }
        }
    }


    companion object {
        /**
         * Tag passed to every logs call in this class.
         */
        const val TAG = "OnePublisherInterstitialAdUtils"
    }
}
