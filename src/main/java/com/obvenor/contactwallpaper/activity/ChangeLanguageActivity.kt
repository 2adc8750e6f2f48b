/*
 * Lets the user pick the app language from a list, showing a banner ad unless the user has
 * purchased. The choice stays in selectedLanguage until Done is tapped. If it differs from the
 * saved language, the choice is saved and the locale is set. After a 500 ms delay, the app is
 * relaunched at SplashActivity and the process is ended.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseActivity
import common.LocaleUtils
import app.contactphoto.show
import app.contactphoto.isPurchased
import app.contactphoto.showBanner
import app.ui.LanguageAdapter
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R

class ChangeLanguageActivity : BaseActivity() {
    /**
     * Stays null for purchased users; otherwise created in initViews, bound to this activity's
     * lifecycle, and passed to showBanner.
     */
    private var adManager: AdManager? = null
    /**
     * Holds a language name, not a code: seeded with the saved language in initData, then
     * overwritten by each list tap.
     */
    private var selectedLanguage = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_change_language
    }

    override fun initViews() {
        if (isPurchased()) {
            val frBackground = findViewById<FrameLayout>(R.id.flAdsChangeLanguage)
            frBackground.show()
        } else {

            val manager = AdManager(this, lifecycle, "ChangeLanguage")
            adManager = manager
            val oneBannerContainer = findViewById<OneBannerContainer>(R.id.viewBannerChangeLanguage)

            showBanner(manager, oneBannerContainer, true, false)

        }
    }

    override fun getPaddedView(): ViewGroup? {
        return findViewById<LinearLayout>(R.id.layoutAdContainer)
    }

    override fun initData() {
        val languages = LocaleUtils.getLanguageNames(this)
        selectedLanguage = LocaleUtils.getSavedLanguage(this)
        // The callback only records the tapped name; nothing is saved or applied until Done is
        // tapped.
        val languageAdapter = LanguageAdapter(this, languages, object : LanguageAdapter.LanguageClickListener {
            override fun onLanguageSelected(languageSelected: String) {
                selectedLanguage = languageSelected
            }
        }, getCurrentLanguageIndex())
        languageAdapter.setHasSelection(true)
        val languageRecyclerView = findViewById<RecyclerView>(R.id.rvLanguage)
        languageRecyclerView.adapter = languageAdapter
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener{ view: View? ->
            onBackClicked(
                view
            )
        }
        findViewById<TextView>(R.id.tvDone).setOnClickListener { view: View? ->
            onDoneClicked(
                view
            )
        }
    }

    private fun applyLanguage(languageKey: String, languageCode: String) {
        // Saving comes before the restart so the relaunched process reads the new choice.
        LocaleUtils.saveLanguage(languageKey)
        LocaleUtils.setLocale(this, languageCode)
        scheduleRestart()
    }

    private fun getCurrentLanguageIndex(): Int {
        val currentLanguage = LocaleUtils.getSavedLanguage(this)
        val languages = LocaleUtils.getLanguageNames(this)

        var index = 0
        // The loop never breaks, so the last matching name wins; with no match the index stays 0
        // and the first row is preselected. Example: if the saved language is at position 3, the
        // result is 3.
        for (i in languages.withIndex()) {
            if (TextUtils.equals(i.value, currentLanguage)) {
                index = i.index
            }
        }
        return index
    }

    // Relaunches the given screen in a fresh task and kills the process so the new locale takes effect.
    private fun restartApp(activity: FragmentActivity?, activityToStartAfterRestarting: Class<*>) {
        if (activity != null) {
            val mainIntent = Intent(activity, activityToStartAfterRestarting)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // With an action, DalneRexActivity starts the splash at once instead of after a
            // navigation ad, which the exit below would cut short.
            mainIntent.action = Intent.ACTION_MAIN
            activity.startActivity(mainIntent)
            // Ends the process right after startActivity, so the new task starts in a fresh
            // process.
            Runtime.getRuntime().exit(0)
        }
    }

    private fun onDoneClicked(view: View?) {
        // Tapping Done on the unchanged language just closes the screen. Otherwise getLanguageTag
        // maps the chosen name to the code that setLocale needs.
        if (!TextUtils.equals(selectedLanguage, LocaleUtils.getSavedLanguage(this))) {
            applyLanguage(selectedLanguage, LocaleUtils.getLanguageTag(selectedLanguage, this))
        } else {
            finish()
        }
    }

    private fun scheduleRestart() {
        // Posts to the main looper, so the restart runs 500 ms after the locale change rather than
        // inside the click handler.
        Handler(Looper.getMainLooper()).postDelayed({ this.performScheduledRestart(this) }, 500)
    }

    private fun performScheduledRestart(activity: ChangeLanguageActivity) {
        restartApp(activity, SplashActivity::class.java)
    }

    private fun onBackClicked(view: View?) {
        onBackPressed()
    }

}
