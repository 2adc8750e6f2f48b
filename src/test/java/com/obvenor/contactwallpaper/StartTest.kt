/*
 * Checks the splash's choice of next screen. On a first run it opens the language screen. Once a
 * language is marked picked and the open count reaches AdsTestUtils's threshold, it opens
 * MainActivity. screenAfterSplash is shared with RulesTest, so it runs a full splash and stops its
 * countdown before returning.
 */
package com.obvenor.contactwallpaper

import android.os.Looper
import app.common.PrefsStore
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.openbeta.BaseOpenApplication
import com.obvenor.contactwallpaper.activity.MainActivity
import com.obvenor.contactwallpaper.activity.SelectLanguageActivity
import com.obvenor.contactwallpaper.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Runs the splash through its countdown and returns the screen it opens, leaving the splash out of the back stack. */
    internal fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 80 rounds of 250 ms of real and looper time, about 20 seconds, before giving up with
        // null.
        repeat(80) {
            Thread.sleep(250)
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS)
            shadowOf(splash).nextStartedActivity?.let {
                // The splash finishes itself as it moves on.
                assertTrue(splash.isFinishing)
                // Its countdown, over by the time a user opens the app again, would tick on into the next splash.
                BaseOpenApplication.getAppOpenManager().stopCountDown()
                return it.component?.className
            }
        }
        return null
    }

    @Test
    fun splashOpensLanguageFirstThenMainOnceLanguagePickedAndOpenedEnough() {
        assertEquals(SelectLanguageActivity::class.java.name, screenAfterSplash())

        // The same PrefsStore state a later run would find: a language already picked and the open
        // count at the threshold.
        PrefsStore.getInstance().setOpenedSelectLanguage(true)
        PrefsStore.getInstance().setCountOpenApp(AdsTestUtils.checkCountShowLanguageNews(RuntimeEnvironment.getApplication()))
        // A second splash in the same test and process, which works only because the first one's
        // countdown was stopped.
        assertEquals(MainActivity::class.java.name, screenAfterSplash())
    }
}
