package com.obvenor.contactwallpaper.util.inappupdate

import android.os.Looper
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.obvenor.contactwallpaper.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppUpdateTest {

    /** Main observes an update manager over [store] as it observes its own, then resumes. */
    private fun resumeMainWith(store: FakeAppUpdateManager) {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        controller.get().lifecycle.addObserver(InAppUpdateManager(controller.get(), store))
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun availableUpdateStartsTheFlowAndInstallsOnceDownloaded() {
        val store = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        store.setUpdateAvailable(2)
        resumeMainWith(store)
        assertTrue(store.isConfirmationDialogVisible)

        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun noUpdateStartsNothing() {
        val store = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        resumeMainWith(store)
        assertFalse(store.isConfirmationDialogVisible)
    }
}
