/*
 * Checks the main screen: opening Select Contact with only one of the two contact permissions, the
 * open counter, the split backup label, and the exit dialog that Back raises. Native ad placement
 * in that dialog follows "ads_settings" values written before Main opens. The helpers pressBack
 * and adHeadline sit at top level and are internal, so other tests in the package can send a
 * device Back key and read an ad's headline.
 */
package com.obvenor.contactwallpaper.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.PrefsStore
import app.dialogs.ExitDialog
import com.google.android.gms.ads.nativead.NativeAdView
import com.obvenor.contactwallpaper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The Back key as the device sends it. */
internal fun pressBack(activity: Activity) {
    // Both down and up events are sent, as a real key press would, so handlers that act on either
    // one see it.
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
}

/** The headline of the native ad shown in [container]. */
internal fun adHeadline(container: ViewGroup) =
    (container.getChildAt(0) as NativeAdView).findViewById<TextView>(R.id.ad_headline).text.toString()

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Test
    fun selectContactOpensWithOneOfTheContactPermissionsGranted() {
        // Only reading contacts is granted; writing is denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS)
        val main = openMain()
        // Drains the intents started while Main opened, so the next check sees only the one the
        // button starts.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.selectContactButton).performClick()
        // Idles 3 s so any delayed launch after the tap has run.
        idle(3000)
        assertEquals(SelectContactActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun mainCountsOpenSplitsLabelAndBackAsksBeforeExit() {
        val opens = PrefsStore.getInstance().getCountOpenApp()
        val main = openMain()
        // The backup label is split onto two lines.
        assertEquals("Backup &\nRestore", main.findViewById<TextView>(R.id.backupRestoreText).text.toString())
        // Each open of Main adds one to the stored open count.
        assertEquals(opens + 1, PrefsStore.getInstance().getCountOpenApp())

        pressBack(main)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ExitDialog && dialog.isShowing)
        // The test ad fills the default slot, and the alternate slot stays gone.
        assertEquals("Ad", adHeadline(dialog.findViewById(R.id.nativeExitDefault)))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.nativeExitAlternate).visibility)
        dialog.findViewById<View>(R.id.tvExitCancel).performClick()
        idle(1000)
        // Cancel closes the dialog and leaves Main running.
        assertFalse(dialog.isShowing || main.isFinishing)

        pressBack(main)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvExit).performClick()
        // Exit waits 300 ms: after 299 ms the dialog is still showing, and after one more ms Main
        // is finishing.
        idle(299)
        assertFalse(dialog.isShowing || main.isFinishing)
        idle(1)
        assertTrue(main.isFinishing)
    }

    @Test
    fun exitDialogAdPlacementFollowsConfigAndSwitchedOffClosesAtOnce() {
        val ads = app.getSharedPreferences("ads_settings", Context.MODE_PRIVATE)
        // Value 1 moves the ad to the alternate slot, and value 0 hides both native frames.
        ads.edit().putInt("config_dialog_exit", 1).commit()
        pressBack(openMain())
        val alternate = ShadowDialog.getLatestDialog()
        assertEquals("Ad", adHeadline(alternate.findViewById(R.id.nativeExitAlternate)))
        assertEquals(View.GONE, alternate.findViewById<View>(R.id.nativeExitDefault).visibility)

        ads.edit().putInt("config_dialog_exit", 0).commit()
        pressBack(openMain())
        val none = ShadowDialog.getLatestDialog()
        assertEquals(listOf(View.GONE, View.GONE),
            listOf(R.id.flNativeExit, R.id.flNativeExitSecondary).map { none.findViewById<View>(it).visibility })

        // With the exit dialog switched off, Back finishes Main at once; resetting ShadowDialog
        // makes sure the dialogs from earlier presses are not counted.
        ads.edit().putBoolean("is_show_exit_dlg", false).commit()
        ShadowDialog.reset()
        val main = openMain()
        pressBack(main)
        assertTrue(main.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
