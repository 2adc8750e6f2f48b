package com.obvenor.contactwallpaper.util.inappupdate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import l7.b_2

/**
 * Only onDestroy and onResume are observed; the owning lifecycle must register this observer for
 * either to run.
 */
class InAppUpdateManager : LifecycleObserver {

    private var appUpdateManager: b_2? = null
    private var updateCheckPending = false
    private var installStateListener: m7.a_2? = null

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
        val appUpdateInfoTask = appUpdateManager?.b()
        appUpdateInfoTask?.addOnSuccessListener { onUpdateInfoReceived(it) }
    }

    private fun removeInstallListener() {
        // No-op when no listener was registered or no manager is set.
        installStateListener?.let { listener -> appUpdateManager?.a(listener) }
    }

    private fun onUpdateInfoReceived(appUpdateInfo: l7.a_2?): Nothing =
        throw NullPointerException()

    companion object
}
