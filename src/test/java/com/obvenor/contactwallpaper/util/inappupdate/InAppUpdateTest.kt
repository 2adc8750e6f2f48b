/*
 * Replaces Play's AppUpdateManagerFactory with a shadow that returns the test's
 * FakeAppUpdateManager, so MainActivity's own update check runs against a scripted store. A new
 * fake is stored before each test, and the activity and the test share that one instance. The test
 * then plays the user and the download through the fake and checks what the app asks the store to
 * show.
 */
package com.obvenor.contactwallpaper.util.inappupdate

import android.content.Context
import android.os.Looper
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.obvenor.contactwallpaper.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Play's factory hands out the test's fake store in place of the Play Store. */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        lateinit var store: FakeAppUpdateManager

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = store
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppUpdateManagerFactory::class])
class InAppUpdateTest {

    private val store get() = ShadowAppUpdateManagerFactory.store

    @Before
    fun newStore() {
        // A new fake per test keeps one test's update state out of the next.
        ShadowAppUpdateManagerFactory.store = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
    }

    /** Opens Main, whose own update manager checks the store on the first resume. */
    private fun openMain() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun availableUpdateStartsTheFlowAndInstallsOnceDownloaded() {
        // Marks an update with version code 2 as available in the fake store.
        store.setUpdateAvailable(2)
        openMain()
        assertTrue(store.isConfirmationDialogVisible)

        // The fake plays the user accepting, then the download starting and completing.
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        // Idling delivers the download-complete state to the app's listener, which must then start
        // the install.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun noUpdateStartsNothing() {
        openMain()
        // With no update set, the app never asks for the confirmation dialog.
        assertFalse(store.isConfirmationDialogVisible)
    }
}
