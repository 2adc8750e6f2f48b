/*
 * Walks the app from screen to screen as a user would and records each one. Each pass builds the
 * activity named by the current intent, drains the looper, prints the class and draws its window
 * to a PNG. It may also tap a language, then polls for the next activity that screen starts.
 * Android's lifecycle order is kept: the previous screen is paused before the next is created and
 * stopped after it, and destroyed only if it was finishing. The walk ends when a screen starts
 * nothing within its wait, or after ten screens.
 */
package com.obvenor.contactwallpaper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.PrefsStore
import com.obvenor.contactwallpaper.activity.SelectLanguageActivity
import common.LocaleUtils
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.openbeta.SplashBaseActivity
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The README's start command: opens the manifest's launcher (or -Dactivity=<class>), lets each screen run,
 * follows every screen it starts, prints "SCREEN: <class>" and writes a PNG of each into target/screens/.
 * Skipped unless -Dstart or -Dactivity is given. -Dstart=later starts as a later run does: a language was picked
 * and the app was opened often enough before. -Dlanguage=<name as listed> picks that language on the language screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {

    @Test
    fun start() {
        val named = System.getProperty("activity")
        // assumeTrue makes JUnit skip this test rather than fail it, so ordinary test runs pass
        // over it.
        assumeTrue(named != null || System.getProperty("start") != null)
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("start") == "later") {
            // Presets the PrefsStore singleton as StartTest does: a language marked as picked and
            // the open count set to the threshold AdsTestUtils reports.
            PrefsStore.getInstance().setOpenedSelectLanguage(true)
            PrefsStore.getInstance().setCountOpenApp(AdsTestUtils.checkCountShowLanguageNews(app))
        }
        // An explicit class from -Dactivity, otherwise the launcher intent the manifest declares.
        var intent: Intent? = if (named != null) Intent().setClassName(app, named)
        else app.packageManager.getLaunchIntentForPackage(app.packageName)
        val dir = File("target/screens").apply { mkdirs() }
        var previous: ActivityController<out Activity>? = null
        var count = 0
        // The limit of ten keeps screens that start each other from looping forever.
        while (intent != null && count < 10) {
            previous?.pause()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val controller = Robolectric.buildActivity(type, intent).setup()
            // The old screen is stopped only after the new one is set up, and destroyed only if it
            // called finish.
            previous?.let { if (it.get().isFinishing) it.stop().destroy() else it.stop() }
            val activity = controller.get()
            idle(1000)
            println("SCREEN: ${type.name}")
            // Files are numbered in visit order, for example "1-SplashActivity.png", and the same
            // counter enforces the ten-screen limit.
            savePng(activity, File(dir, "${++count}-${type.simpleName}.png"))
            // Cleared so the wait below picks up only an intent this screen starts.
            intent = null
            val language = System.getProperty("language")
            if (activity is SelectLanguageActivity && language != null) {
                // A user's pick: the language's row, then Next.
                val list = activity.findViewById<RecyclerView>(R.id.languageList)
                // The name must match a listed name exactly; otherwise indexOf gives -1 and no row
                // holder is found.
                val position = LocaleUtils.getLanguageNames(activity).indexOf(language)
                list.scrollToPosition(position)
                // Lets the scroll lay the row out before its view holder is looked up.
                idle(250)
                list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.layoutLanguage).performClick()
                activity.findViewById<View>(R.id.nextButton).performClick()
                println("PICKED: $language")
            }
            // The splash gets 20 seconds because it runs a countdown before moving on, and other
            // screens get 3 seconds.
            val waitMs = if (activity is SplashBaseActivity) 20000 else 3000
            var waited = 0
            while (intent == null && waited < waitMs) {
                idle(250)
                waited += 250
                // Only intents naming a component are followed; implicit ones such as a share
                // chooser end the walk.
                intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
            }
            previous = controller
        }
    }

    /**
     * Sleeps in real time so background threads progress, then advances the looper clock by the
     * same amount so delayed posts fire.
     */
    private fun idle(ms: Long) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
    }

    private fun savePng(activity: Activity, file: File) {
        val view = activity.window.decorView
        // coerceAtLeast(1) is needed because createBitmap rejects a zero size, which a window not
        // yet laid out would give.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
