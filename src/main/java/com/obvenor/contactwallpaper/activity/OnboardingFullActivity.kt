/*
 * Runs a full-screen onboarding pager. onCreate inflates the layout, hides the system bars and
 * registers with ActivityRegistry; initAds then creates the AdManager and wires the ViewPager2. A
 * page-change callback records the current page and whether the user last moved backward, and that
 * flag decides whether a delayed auto-advance tick steps back or forward. Only a real Next click
 * on the last page opens MainActivity and finishes this activity.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsets

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager2.widget.ViewPager2

import databinding.ActivityOnboardingFullBinding

import app.ui.WallpaperPagerAdapter

import com.core.adslib.sdk.AdManager
import com.obvenor.contactwallpaper.R

import registry.ActivityRegistry

class OnboardingFullActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before anything reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: ActivityOnboardingFullBinding
    /**
     * Readable from outside, but only initAds assigns it.
     */
    var adManager: AdManager? = null
        private set
    private var pageIndex = 0
    /**
     * True when the last page change went to a lower index, e.g. moving from page 3 to 2;
     * onAutoAdvanceTick reads it to choose a direction.
     */
    private var backNavigation = false
    /**
     * Replaced on every scheduleAutoAdvance call, together with autoAdvanceTask.
     */
    private var handler: Handler? = null
    private var autoAdvanceTask: Runnable? = null

    // Transparent system bars drawn over the content
    private fun configureSystemBars() {
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)!!
        window.navigationBarColor = ContextCompat.getColor(this, R.color.color_transparent)
        insetsController.isAppearanceLightNavigationBars = false
        // The bars stay hidden and come back only transiently on swipe, as set below;
        // observeSystemUiVisibility calls this again when they show.
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.isAppearanceLightStatusBars = true
        window.statusBarColor = ContextCompat.getColor(this, R.color.color_transparent)
        supportActionBar?.hide()
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun setupViewPager() {
        val adapter = WallpaperPagerAdapter(this)
        this.viewBinding.viewPager.setAdapter(adapter)
        // The limit equals the page count, so once laid out every page stays created instead of
        // being rebuilt on swipe.
        this.viewBinding.viewPager.setOffscreenPageLimit(adapter.itemCount)
        this.viewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Compared before pageIndex is overwritten: from page 2, selecting 1 sets true and
                // selecting 3 sets false.
                backNavigation = pageIndex > position
                pageIndex = position
            }
        })
    }

    private fun goToPreviousPage() {
        // Steps back one page for items 1–4; on item 0 or any other index nothing happens.
        when (viewBinding.viewPager.getCurrentItem()) {
            1 -> this.viewBinding.viewPager.setCurrentItem(0)
            2 -> this.viewBinding.viewPager.setCurrentItem(1)
            3 -> this.viewBinding.viewPager.setCurrentItem(2)
            4 -> this.viewBinding.viewPager.setCurrentItem(3)
        }
    }

    fun initAds() {
        // The AdManager is bound to this lifecycle under the "onboardingFull" key, and the pager
        // is set up only after it exists.
        this.adManager = AdManager(this, getLifecycle(), "onboardingFull")
        setupViewPager()
    }

    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun observeSystemUiVisibility(visibilityListener: (visible: Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                val defaultInsets = v.onApplyWindowInsets(insets)
                // Counts as visible when either the status bars or the navigation bars are
                // showing.
                visibilityListener(defaultInsets.isVisible(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()))
                defaultInsets
            }
        } else {
            // Before API 30 only the legacy HIDE_NAVIGATION flag is checked: a cleared bit means
            // the bars are visible.
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                val barsVisible = (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                visibilityListener(barsVisible)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityOnboardingFullBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Lets the content lay out edge to edge beneath the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        this.configureSystemBars()
        ActivityRegistry.getInstance().register(this)
        // Whenever the bars become visible, configureSystemBars hides them again.
        observeSystemUiVisibility(visibilityListener = {
            if (it) {
                this.configureSystemBars()
            }
        })
        // Must follow setContentView, since setupViewPager reads viewBinding.
        initAds()
    }

    private fun onAutoAdvanceTick() {
        // The direction follows the last swipe: after a backward move the tick keeps stepping
        // back, otherwise it steps forward.
        if (backNavigation) {
            goToPreviousPage()
        } else {
            // Passing null means a tick on the last page never opens MainActivity.
            onClickNext(null)
        }
    }

    fun scheduleAutoAdvance() {
        // remove callback old
        handler?.let {
            autoAdvanceTask?.let { task ->
                it.removeCallbacks(task)
            }
            it.removeCallbacksAndMessages(null)
        }
        handler = Handler(Looper.getMainLooper())
        autoAdvanceTask = Runnable { onAutoAdvanceTick() }
        // One-shot: the tick runs once after 200 ms and does not re-post itself.
        handler?.postDelayed(autoAdvanceTask!!, 200L)
    }

    fun onClickNext(view: View?) {
        // Items 0–3 move forward one page; item 4 leaves onboarding only for a real view click.
        when (viewBinding.viewPager.getCurrentItem()) {
            0 -> this.viewBinding.viewPager.setCurrentItem(1)
            1 -> this.viewBinding.viewPager.setCurrentItem(2)
            2 -> this.viewBinding.viewPager.setCurrentItem(3)
            3 -> this.viewBinding.viewPager.setCurrentItem(4)
            4 -> if (view != null) {
                openMainActivity()
            }
        }
    }
}
