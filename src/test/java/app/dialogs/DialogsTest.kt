/*
 * Robolectric tests that drive the real screens to open each dialog and check its buttons. They
 * cover the permission dialogs, the discard dialog on back, and the rate dialog's star and submit
 * paths. Each dialog is read back through ShadowDialog's latest dialog. Started activities and
 * permission requests are read through the activity shadows, after the main looper has run.
 */
package app.dialogs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import app.common.PrefsStore
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.google.android.gms.ads.AdView
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.activity.BackupAndRestoreActivity
import com.obvenor.contactwallpaper.activity.MainActivity
import com.obvenor.contactwallpaper.activity.SelectImageActivity
import com.obvenor.contactwallpaper.activity.SettingActivity
import com.obvenor.contactwallpaper.activity.adHeadline
import com.obvenor.contactwallpaper.activity.pressBack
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

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs main-looper tasks due within the next 500 ms of simulated time, so delayed posts up to
     * that long finish before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * setup() takes the activity through create, start and resume, and the looper is idled after
     * that.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /** [show] opens the dialog as the app does and returns its screen: close asks nothing, allow asks for [asked]. */
    private fun closeThenAllow(kind: Class<out Dialog>, asked: List<String>, show: () -> Activity) {
        // The dialog is shown twice because closing dismisses it. The first screen must record no
        // permission request, and the second must request exactly the asked permissions, in that
        // order.
        val closed = show()
        assertTrue(kind.isInstance(latest()) && latest().isShowing)
        latest().findViewById<View>(R.id.imgClose).performClick()
        assertFalse(latest().isShowing)
        assertNull(shadowOf(closed).lastRequestedPermission)
        val allowed = show()
        latest().findViewById<View>(R.id.tvAllow).performClick()
        assertFalse(latest().isShowing)
        assertEquals(asked, shadowOf(allowed).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun permissionDialogsCloseWithoutAskingAndAllowAsksForThePermission() {
        val contacts = listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // With these permissions denied, both screens show their explanation dialogs and do not go
        // straight on.
        shadowOf(app).denyPermissions(*contacts.toTypedArray(), Manifest.permission.READ_MEDIA_IMAGES)
        val main = open(MainActivity::class.java)
        closeThenAllow(PermissionContactDialog::class.java, contacts) {
            // The same main screen is reused; each show clicks its contact button again.
            main.also { it.findViewById<View>(R.id.selectContactButton).performClick(); idle() }
        }
        closeThenAllow(PermissionPhotoDialog::class.java, listOf(Manifest.permission.READ_MEDIA_IMAGES)) {
            // Opening the image screen is enough to bring up the photo dialog, so each show builds
            // a fresh screen.
            open(SelectImageActivity::class.java)
        }
    }

    @Test
    fun discardDialogShowsAdCancelStaysConfirmLeaves() {
        val screen = open(BackupAndRestoreActivity::class.java)
        // A back press on this screen raises the discard dialog and does not leave the screen.
        pressBack(screen); idle()
        val discard = latest()
        assertTrue(discard is DiscardDialog && discard.isShowing)
        assertEquals("Ad", adHeadline(discard.findViewById<FrameLayout>(R.id.nativeAdsDiscard)))
        discard.findViewById<View>(R.id.tvDiscardCancel).performClick()
        // Cancel must both dismiss the dialog and keep the screen open.
        assertFalse(discard.isShowing || screen.isFinishing)
        pressBack(screen)
        // Confirm is clicked on the same dialog instance after the second back press, and the
        // screen must then finish.
        discard.findViewById<View>(R.id.tvDiscardConfirm).performClick()
        assertFalse(discard.isShowing)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun rateDialogShowsBannerKeepsOneStarAndFourStarsGoToTheStore() {
        val screen = open(SettingActivity::class.java)
        screen.findViewById<View>(R.id.settingRate).performClick(); idle()
        val rate = latest() as RateDialog
        assertTrue(rate.findViewById<OneBannerContainer>(R.id.bannerRate).frameContainer.getChildAt(0) is AdView)
        val stars = rate.findViewById<RatingBar>(R.id.ratingBar)
        // Setting zero stars is raised to one, so the rating never goes below one star.
        stars.rating = 0f
        assertEquals(1f, stars.rating)
        stars.rating = 4f
        // No Play Store on the host: the in-app review request fails and the store page opens instead.
        rate.findViewById<View>(R.id.tvSubmitRate).performClick()
        idle()
        val started = shadowOf(screen).nextStartedActivity
        // The store fallback opens the market details URI for this app's own package.
        assertEquals("market://details?id=${screen.packageName}", started?.dataString)
        assertFalse(rate.isShowing)
    }

    @Test
    fun rateDialogLowStarsSendFeedbackAndHighStarsOpenTheStoreOnceReviewed() {
        val screen = open(SettingActivity::class.java)
        val low = RateDialog(screen).apply { show() }
        low.findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        // Three stars show the matching rate3 icon.
        assertEquals(R.drawable.rate3, shadowOf(low.findViewById<ImageView>(R.id.imgRateIcon).drawable).createdFromResId)
        low.findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        low.findViewById<View>(R.id.tvSubmitRate).performClick()
        // Two stars lead to a chooser that wraps a SENDTO intent, which is the feedback path.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        // With the in-app review marked as already shown, five stars go straight to the store
        // page.
        PrefsStore.getInstance().setShowedInAppReview(true)
        val high = RateDialog(screen).apply { show() }
        high.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        high.findViewById<View>(R.id.tvSubmitRate).performClick()
        assertEquals("market://details?id=${screen.packageName}", shadowOf(screen).nextStartedActivity.dataString)
    }
}
