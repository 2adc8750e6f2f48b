/*
 * Walks the first-run flow of language choice, onboarding pages and full-screen onboarding, plus
 * the settings and language-change screens, with the main looper idled by hand. Ad placement is
 * steered by writing values into the "ads_settings" shared preferences before a screen opens,
 * since each screen reads them when it is created. The chosen language goes through PrefsStore and
 * LocaleUtils, and tests check the stored name together with the default Locale and the resource
 * configuration. Navigation is checked through the intents that each activity's shadow records as
 * started.
 */
package com.obvenor.contactwallpaper.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.AppConstants
import app.common.PrefsStore
import app.ui.TabFragmentAdapter
import com.core.adslib.sdk.openbeta.GoogleMobileAdsConsentManager
import com.obvenor.contactwallpaper.R
import common.LocaleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.security.Permission
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageOnboardingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The ad settings AdsTestUtils reads (the remote config values). */
    private fun adSettings() = app.getSharedPreferences("ads_settings", Context.MODE_PRIVATE).edit()

    /**
     * With the default of 0 ms only tasks already due run; larger values also move the clock past
     * posted delays.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes the activity through create, start and resume, then drains the looper so posted work
     * has run before any assertion.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

    /**
     * Each call pops one recorded intent, so a second call on the same activity sees the next one
     * or null.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * The non-null assertion fails if no holder is laid out at that adapter position.
     */
    private fun row(activity: Activity, listId: Int, position: Int) =
        activity.findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Compares icons by the resource id their drawable was created from.
     */
    private fun drawableRes(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun firstRunLanguagePickOpensOnboarding() {
        val screen = open(SelectLanguageActivity::class.java)
        // The list has exactly one row per flag icon.
        assertEquals(AppConstants.flagIcons.size, screen.findViewById<RecyclerView>(R.id.languageList).adapter!!.itemCount)
        assertEquals(AppConstants.flagIcons[1], drawableRes(row(screen, R.id.languageList, 1).findViewById(R.id.imLanguageFlag)))
        // Next stays hidden until a language row is picked.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.nextButton).visibility)
        row(screen, R.id.languageList, 1).findViewById<View>(R.id.layoutLanguage).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.nextButton).visibility)
        screen.findViewById<View>(R.id.nextButton).performClick()
        assertEquals(LocaleUtils.getLanguageNames(screen)[1], PrefsStore.getInstance().getLanguage())
        // Confirming row 1 stores the second language name and switches the default locale to
        // German.
        assertEquals("de", Locale.getDefault().language)
        assertEquals(OnboardingActivity::class.java.name, started(screen).component!!.className)

        // With these two ad values the screen shows its top native slot and keeps Next invisible
        // rather than gone; Back then stores the first language and goes to the full onboarding
        // instead.
        adSettings().putInt("show_onboarding", 7).putInt("show_choose_language", 9).commit()
        val top = open(SelectLanguageActivity::class.java)
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.nativeTopContainer).visibility)
        assertEquals(View.INVISIBLE, top.findViewById<View>(R.id.nextButton).visibility)
        top.onBackPressed()
        assertEquals(LocaleUtils.getLanguageNames(top)[0], PrefsStore.getInstance().getLanguage())
        assertEquals(OnboardingFullActivity::class.java.name, started(top).component!!.className)

        // Value 8 shows the banner container, and 0 hides the whole ad layout.
        adSettings().putInt("show_choose_language", 8).commit()
        assertEquals(View.VISIBLE, open(SelectLanguageActivity::class.java).findViewById<View>(R.id.bannerContainer).visibility)
        adSettings().putInt("show_choose_language", 0).commit()
        assertEquals(View.GONE, open(SelectLanguageActivity::class.java).findViewById<View>(R.id.adsLayout).visibility)
    }

    @Test
    fun onboardingPagesLeadToMain() {
        val screen = open(OnboardingActivity::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        val pages = pager.adapter as TabFragmentAdapter
        // Four pages; Next on pages 0 to 2 moves one page on, and the last page's Next leaves for
        // Main.
        assertEquals(4, pages.count)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.nativeOnboardingContainer).visibility)
        for (page in 0..2) {
            pages.getItem(page).requireView().findViewById<View>(R.id.buttonNext).performClick()
            assertEquals(page + 1, pager.currentItem)
            // After the first Next the ads frame is gone.
            if (page == 0) assertEquals(View.GONE, screen.findViewById<View>(R.id.adsFrame).visibility)
        }
        pages.getItem(3).requireView().findViewById<View>(R.id.buttonNext).performClick()
        val main = started(screen)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Main is told by an extra that onboarding opened it, and onboarding finishes itself.
        assertTrue(main.getBooleanExtra("MAIN_OPEN_BY_ONBOARDING", false))
        assertTrue(screen.isFinishing)
        // Back on onboarding also goes straight to Main.
        val back = open(OnboardingActivity::class.java).apply { onBackPressed() }
        assertEquals(MainActivity::class.java.name, started(back).component!!.className)
    }

    @Test
    fun fullOnboardingMovesOnSkipsFailedAdsAndOpensMain() {
        // After a Next the full onboarding moves on by itself after 4000 ms: at 300 + 3600 = 3900
        // ms it is still on page 1, and at 4400 ms it is on page 2.
        PrefsStore.getInstance().setTimeToOnboardingNext(4000)
        val loaded = open(OnboardingFullActivity::class.java)
        assertEquals(5, loaded.viewBinding.viewPager.adapter!!.itemCount)
        loaded.onClickNext(loaded.viewBinding.viewPager)
        idle(300)
        idle(3600)
        assertEquals(1, loaded.viewBinding.viewPager.currentItem)
        idle(500)
        assertEquals(2, loaded.viewBinding.viewPager.currentItem)

        // With the native_exit setting empty, the ad page cannot load and the pager passes over
        // it: Next from 0 lands on 2, and selecting 1 returns to 0.
        adSettings().putString("native_exit", "").commit()
        val failed = open(OnboardingFullActivity::class.java)
        val pager = failed.viewBinding.viewPager
        failed.onClickNext(pager)
        idle(1000)
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        idle(1000)
        assertEquals(0, pager.currentItem)
        pager.currentItem = 4
        idle()
        // The pager's fragments are tagged "f" plus their position, so the last page is found as
        // "f4".
        failed.supportFragmentManager.findFragmentByTag("f4")!!.requireView().findViewById<View>(R.id.buttonNext).performClick()
        assertEquals(MainActivity::class.java.name, started(failed).component!!.className)
    }

    @Test
    fun settingsOpenLanguageAndPrivacyOptions() {
        val consent = GoogleMobileAdsConsentManager.getInstance(app)
        // Consent is gathered first without the test flag, so the privacy row stays gone.
        consent.gatherConsentFromSplash(Robolectric.buildActivity(SettingActivity::class.java).get(), "app") {}
        idle()
        val screen = open(SettingActivity::class.java)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.settingPrivacy).visibility)
        screen.findViewById<View>(R.id.settingLanguage).performClick()
        assertEquals(ChangeLanguageActivity::class.java.name, started(screen).component!!.className)

        // With is_ads_test set, gathering consent again makes the privacy row visible; tapping it
        // logs the ConsentForm_ShowFromSetting event, read back from ShadowLog.
        adSettings().putBoolean("is_ads_test", true).commit()
        consent.gatherConsentFromSplash(screen, "app") {}
        idle()
        val required = open(SettingActivity::class.java)
        assertEquals(View.VISIBLE, required.findViewById<View>(R.id.settingPrivacy).visibility)
        required.findViewById<View>(R.id.settingPrivacy).performClick()
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "ConsentForm_ShowFromSetting" })
    }

    @Test
    fun changeLanguageRestartsOnlyForAnotherLanguage() {
        val names = LocaleUtils.getLanguageNames(app)
        // The first run's Back keeps the device language; choosing its checked row again changes nothing.
        open(SelectLanguageActivity::class.java).onBackPressed()
        val same = open(ChangeLanguageActivity::class.java)
        // Row 0 carries the check icon as the current language.
        assertEquals(R.drawable.ic_check_language, drawableRes(row(same, R.id.rvLanguage, 0).findViewById(R.id.imLanguageCheck)))
        row(same, R.id.rvLanguage, 0).findViewById<View>(R.id.layoutLanguage).performClick()
        // Done with the current language only finishes the screen, with no restart.
        same.findViewById<View>(R.id.tvDone).performClick()
        assertTrue(same.isFinishing)
        val back = open(ChangeLanguageActivity::class.java)
        // The back arrow finishes the screen as well.
        back.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(back.isFinishing)

        // A navigation ad is due (one navigation, no delay, an ad loaded by Main): the restart still starts the splash.
        PrefsStore.getInstance().setCountToShowPopup(1)
        PrefsStore.getInstance().setTimeDelayShowPopup(0)
        // Opening Main and idling loads the ad that makes a navigation ad due.
        open(MainActivity::class.java)
        idle(1000)
        val other = open(ChangeLanguageActivity::class.java)
        // Row 3 is the French entry, checked below through both the stored name and the default
        // locale.
        row(other, R.id.rvLanguage, 3).findViewById<View>(R.id.layoutLanguage).performClick()
        other.findViewById<View>(R.id.tvDone).performClick()
        assertEquals(names[3], PrefsStore.getInstance().getLanguage())
        assertEquals("fr", Locale.getDefault().language)
        // The restart ends the process after starting the splash: stop it at the exit.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            idle(600)
        } catch (expected: SecurityException) {
        } finally {
            // The manager is removed even when idling threw, so later code can exit normally.
            System.setSecurityManager(null)
        }
        val restart = started(other)
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The splash is started with the old task cleared.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun savedLanguageAppliesToEveryScreen() {
        // Saving alone, without a restart, must reach screens opened afterwards.
        LocaleUtils.saveLanguage(LocaleUtils.getLanguageNames(app)[1])
        assertEquals("de", open(SettingActivity::class.java).resources.configuration.locales[0].language)
        // Only create is run on the splash, so the locale is already applied at creation.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        assertEquals("de", splash.resources.configuration.locales[0].language)
    }
}
