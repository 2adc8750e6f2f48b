/*
 * Shows one of five onboarding pages, chosen by the fragment_position argument; pages 0, 1 and 3
 * also load ads. Ad callbacks record success or failure in two flags. When the page becomes
 * visible, those flags decide whether this fragment starts its own auto-advance timer or asks the
 * hosting OnboardingFullActivity to schedule one. Leaving the page cancels the timer. Every
 * advance, manual or timed, goes through the activity's onClickNext and does nothing under any
 * other host.
 */
package onboarding

import databinding.OnboardingBinding
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.common.PrefsStore
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.ConstantAds
import com.core.adslib.sdk.NativeLoadListener
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.activity.OnboardingFullActivity

class OnboardingFragment : Fragment() {
    interface NextPageListener {
        fun onNextPage()
    }

    /**
     * Read from arguments in setupPage; the ad callbacks compare it with the pager's current item.
     */
    private var position = 0
    /**
     * Set by the full-screen ad callbacks and read in setMenuVisibility. Both stay false on pages
     * without that ad.
     */
    private var adLoaded = false
    private var adFailed = false

    private var autoAdvanceHandler: Handler? = null
    private var autoAdvanceRunnable: Runnable? = null

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Assigned in onCreateView; any use before that throws.
     */
    lateinit var viewBinding: OnboardingBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewBinding = OnboardingBinding.inflate(LayoutInflater.from(context), container, false)
        return viewBinding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupPage()
    }

    private fun notifyActivityIfOnboarding() {
        val activity = activity
        if (activity is OnboardingFullActivity) {
            activity.scheduleAutoAdvance()
        }
    }

    private fun setupPage() {
        // Without arguments nothing is set up, not even the next button's click listener.
        val args = arguments ?: return
        // A missing key reads as 0, the first page.
        position = args.getInt("fragment_position")

        // Pages 0, 1 and 3 keep these first-page defaults. Any other page number keeps them too,
        // with no tab highlighted.
        var backgroundRes = R.drawable.bg_blur_onboarding_1
        var contentRes = R.string.content_onboarding_1

        when (position) {
            0 -> {
                loadOnboardingAd()
                viewBinding.tabIndicator1.setImageResource(R.drawable.bg_tab_focus)
            }
            1 -> {
                loadFullScreenAd()
                viewBinding.tabIndicator2.setImageResource(R.drawable.bg_tab_focus)
            }
            2 -> {
                backgroundRes = R.drawable.bg_blur_onboarding_2
                contentRes = R.string.content_onboarding_2
                viewBinding.tabIndicator3.setImageResource(R.drawable.bg_tab_focus)
                viewBinding.secondPageContent.visibility = View.VISIBLE
                viewBinding.secondPageExtra.visibility = View.VISIBLE
            }
            3 -> {
                loadFullScreenAd()
                viewBinding.tabIndicator4.setImageResource(R.drawable.bg_tab_focus)
            }
            4 -> {
                backgroundRes = R.drawable.bg_blur_onboarding_3
                contentRes = R.string.content_onboarding_3
                viewBinding.tabIndicator5.setImageResource(R.drawable.bg_tab_focus)
                viewBinding.buttonNext.text = getString(R.string.start)
            }
        }

        viewBinding.imageBackground.setImageResource(backgroundRes)
        viewBinding.textContent.setText(contentRes)
        viewBinding.buttonNext.setOnClickListener { view ->
            advanceOnboarding(view)
        }
    }

    fun advanceOnboarding(view: View?) {
        val activity = activity
        if (activity is OnboardingFullActivity) {
            activity.onClickNext(view)
        }
    }

    /**
     * When menuVisible is true, a failed ad hands the timing to the activity and a loaded ad
     * starts this fragment's timer. A still-loading ad, or a page without one, does nothing yet.
     * When false, any pending timer is dropped.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            if (adFailed) {
                notifyActivityIfOnboarding()
            } else if (adLoaded) {
                scheduleAutoAdvance()
            }
        } else {
            cancelAutoAdvance()
        }
    }

    private fun loadOnboardingAd() {
        if (getActivity() is OnboardingFullActivity) {
            // The cached native ad is used only when the preference allows it and one is already
            // held. Otherwise the activity's adManager loads one. A null adManager leaves the
            // frame empty while the layout is still shown.
            if (PrefsStore.getInstance().isCacheNativeAdsTip() && ConstantAds.unifiedNativeAdOnboarding != null) {
                AdManager.showNativeCacheOnboarding(
                    requireContext(),
                    viewBinding.frameNativeAd,
                    R.layout.layout_adsnative_onboarding,
                )
            } else {
                val activity = getActivity() as OnboardingFullActivity
                val adManager = activity.adManager
                adManager?.initNativeOnboarding(viewBinding.frameNativeAd, R.layout.layout_adsnative_onboarding)
            }

            viewBinding.layoutNativeAd.visibility = View.VISIBLE
        }
    }

    /**
     * The loading overlay stays visible until onAdLoaded hides it; on failure it is left showing.
     */
    private fun loadFullScreenAd() {
        viewBinding.layoutFullScreenAd.visibility = View.VISIBLE
        viewBinding.layoutLoadingAd.visibility = View.VISIBLE

        if (getActivity() is OnboardingFullActivity) {
            val activity = getActivity() as OnboardingFullActivity

            val adManager = activity.adManager

            loadNativeAd(
                getActivity(),
                adManager!!,
                viewBinding.frameFullScreenAd,
                R.layout.layout_adsnative_google_full_screen,
                position,
                object : NativeLoadListener {
                    override fun onAdLoadFalse() {
                        adFailed = true
                        // A failed ad on the page being shown skips it at once instead of waiting.
                        if (activity.viewBinding.viewPager.currentItem == position) {
                            advanceOnboarding(null)
                        }
                    }

                    override fun onAdLoaded() {
                        adLoaded = true
                        viewBinding.layoutLoadingAd.visibility = View.GONE
                        // When this page is off screen only the flag is set, and setMenuVisibility
                        // starts the timer once the page is shown.
                        if (activity.viewBinding.viewPager.currentItem == position) {
                            scheduleAutoAdvance()
                        }
                    }
                },
            )
        }
    }

    private fun loadNativeAd(
        context: Context?,
        adManager: AdManager,
        container: FrameLayout,
        resLayout: Int,
        positionAds: Int,
        nativeLoadListener: NativeLoadListener,
    ) {
        // Position 2 takes the first low-CTR onboarding ad unit; any other position takes the
        // first exit ad unit.
        adManager.initNativeStyleFull(
            container,
            resLayout,
            if (positionAds == 2) {
                AdsTestUtils.getNativeOnboardingLowCtrAds(context)[0]
            } else {
                AdsTestUtils.getNativeExitAds(context)[0]
            },
            nativeLoadListener,
        )
    }

    private fun scheduleAutoAdvance() {
        // Stored delays under 3000 ms fall back to 6000 ms, so 2500 gives 6000 and 4000 gives
        // 4000.
        var timerTimeOut = if (PrefsStore.getInstance().getTimeToOnboardingNext() < 3000L) {
            6000L
        } else {
            PrefsStore.getInstance().getTimeToOnboardingNext()
        }
        // Each call replaces both fields with a new handler and runnable. The delay runs on the
        // main looper, so the advance reaches the activity on the UI thread.
        autoAdvanceHandler = Handler(Looper.getMainLooper())
        autoAdvanceRunnable =
            Runnable {
                advanceOnboarding(null)
            }
        autoAdvanceHandler?.postDelayed(autoAdvanceRunnable!!, timerTimeOut)
    }

    private fun cancelAutoAdvance() {
        // Runs only if a timer was scheduled. Clearing both fields makes a repeated call a no-op.
        autoAdvanceHandler?.let { handler ->
            handler.removeCallbacks(autoAdvanceRunnable!!)
            // Also drops anything else posted to this handler.
            handler.removeCallbacksAndMessages(null)
            autoAdvanceHandler = null
            autoAdvanceRunnable = null
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
