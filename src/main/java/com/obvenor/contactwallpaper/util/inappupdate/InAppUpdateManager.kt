package com.obvenor.contactwallpaper.util.inappupdate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener

/**
 * Only onDestroy and onResume are observed; the owning lifecycle must register this observer for
 * either to run.
 */
class InAppUpdateManager : LifecycleObserver {

    private var appUpdateManager: AppUpdateManager? = null
    private var updateCheckPending = false
    private var installStateListener: InstallStateUpdatedListener? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        removeInstallListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // A resume re-queries update info only while a check is pending, not on every resume.
        if (updateCheckPending) {
            addUpdateSuccessListener()
        }
    }

    private fun addUpdateSuccessListener() {
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        appUpdateInfoTask?.addOnSuccessListener { onUpdateInfoReceived(it) }
    }

    private fun removeInstallListener() {
        // No-op when no listener was registered or no manager is set.
        installStateListener?.let { listener -> appUpdateManager?.unregisterListener(listener) }
    }

    private fun onUpdateInfoReceived(appUpdateInfo: AppUpdateInfo?): Nothing =
        throw NullPointerException()

    companion object
}
