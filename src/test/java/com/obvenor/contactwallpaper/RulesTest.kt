/*
 * Robolectric tests of separate app rules. They cover how contacts are listed, how a vCard export
 * treats an unreadable photo, how language names map to tags, when native ads stop, and the
 * consent path for an EU user. Each test runs the app's own code against the application
 * Robolectric creates for it. Background or posted work is drained from the main looper before the
 * test asserts. The EU test reuses StartTest's splash driver to learn which screen follows the
 * splash.
 */
package com.obvenor.contactwallpaper

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.widget.FrameLayout
import app.common.ContactExporter
import app.common.ContactExporter.ExportResult
import app.contactphoto.loadContacts
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.obvenor.contactwallpaper.activity.addContact
import com.obvenor.contactwallpaper.activity.ContactPhotoTest
import com.obvenor.contactwallpaper.activity.SelectLanguageActivity
import com.obvenor.contactwallpaper.activity.SettingActivity
import com.obvenor.contactwallpaper.model.ContactData
import common.LocaleUtils
import ezvcard.Ezvcard
import ezvcard.VCardVersion
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * A getter, so the application is fetched from RuntimeEnvironment on each use rather than
     * once.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task already queued on the paused main looper without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun contactWithTwoNumbersIsListedOnceHoldingBoth() {
        // Installs the in-memory SQLite provider as the contacts authority, so loadContacts reads
        // exactly the rows addContact inserts.
        Robolectric.setupContentProvider(ContactPhotoTest.DeviceProvider::class.java, ContactsContract.AUTHORITY)
        addContact("Zoe", "555-0001"); addContact("Adam", "555-0002", "555-0003")
        // Adam comes first although Zoe was inserted first. His two phone rows collapse into one
        // entry holding both numbers, in insertion order.
        assertEquals(listOf("Adam" to listOf("555-0002", "555-0003"), "Zoe" to listOf("555-0001")),
            app.loadContacts().map { it.name to it.number })
    }

    @Test
    fun exportKeepsPhotoAndNumbersAndAnUnreadablePhotoMakesItPartial() {
        // Five known bytes, compared later with the photo embedded in Ada's card.
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        val photo = File(app.cacheDir, "ada.jpg").apply { writeBytes(bytes) }
        // Deleted, so Bob's photo URI points at no file: the unreadable photo.
        val gone = File(app.cacheDir, "gone.jpg").apply { delete() }
        val contacts = listOf(ContactData("1", "Ada", arrayListOf("111", "222"), Uri.fromFile(photo).toString()),
            ContactData("2", "Bob", arrayListOf("333"), Uri.fromFile(gone).toString()))
        val file = ByteArrayOutputStream()
        var result: ExportResult? = null
        // The final callback records the ExportResult, and progress updates are ignored.
        ContactExporter().export(app, file, contacts, false, VCardVersion.V4_0,
            object : ContactExporter.ProgressListener { override fun onProgressChanged(progress: Float) {} }) { result = it }
        // Polls up to 250 times at 20 ms, about five seconds, while the result is still
        // EXPORT_PROCESS. The looper is drained each time so the result callback posted to it can
        // arrive.
        repeat(250) { if (result == ExportResult.EXPORT_PROCESS) { Thread.sleep(20); idle() } }

        // One unreadable photo does not abort the export: the result is partial, yet Ada's card is
        // still written in full.
        assertEquals(ExportResult.EXPORT_PARTIAL, result)
        val ada = Ezvcard.parse(file.toString()).all().single { it.formattedName.value == "Ada" }
        assertArrayEquals(bytes, ada.photos.single().data)
        assertEquals(listOf("111", "222"), ada.telephoneNumbers.map { it.text })
    }

    @Test
    fun defaultAutoAndUnknownLanguagesMeanTheDeviceLanguage() {
        val names = LocaleUtils.getLanguageNames(app)
        // The first listed name, the localized "auto" string, an empty string and an unlisted name
        // all resolve to the device tag, which is en-US under Robolectric's default locale.
        listOf(names[0], app.getString(R.string.auto), "", "Klingon").forEach {
            assertEquals(it, "en-US", LocaleUtils.getLanguageTag(it, app))
        }
        // A real listed language maps to its own tag rather than to the fallback.
        assertEquals("zh-TW", LocaleUtils.getLanguageTag(names.last(), app))
    }

    @Test
    fun adsStopOnceTheDaysClicksReachTheMaximumUntilANewDay() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val ads = app.getSharedPreferences("ads_settings", Context.MODE_PRIVATE)
        // The ad counts as shown when a fresh container holds a child once AdManager has run and
        // the looper is drained. The fresh container keeps an earlier call's child from counting.
        fun nativeAdShown(): Boolean = FrameLayout(screen).also {
            AdManager(screen, screen.lifecycle, "Rules").initNativeOther(it, R.layout.layout_adsnative_google_small)
            idle()
        }.childCount > 0

        // Two clicks of a maximum of three is still under the cap, so the ad shows.
        ads.edit().putBoolean("in_app_purchase", false).putInt("max_click", 3).putInt("count_click", 2).commit()
        assertTrue(nativeAdShown())
        // The count now equals the maximum, so no ad is added.
        ads.edit().putInt("count_click", 3).commit()
        assertFalse(nativeAdShown())
        // A click day of 0 makes the stored count belong to another day, so it no longer caps and
        // ads show again.
        ads.edit().putLong("click_day", 0).commit()
        assertTrue(nativeAdShown())
    }

    @Test
    fun euUserReachesTheLanguageScreenAfterTheConsentStep() {
        // The shadow TelephonyManager reports a German network, which the ads library treats as an
        // EU country.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        assertTrue(AdsTestUtils.isNetworkCountryInEU(app))
        assertEquals(SelectLanguageActivity::class.java.name, StartTest().screenAfterSplash())
        // The consent request was made and answered before the splash went on.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "ConsentUpdate_Available" })
    }
}
