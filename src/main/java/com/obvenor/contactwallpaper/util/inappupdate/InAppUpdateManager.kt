/*
 * Runs a one-time Play update check that follows the host lifecycle. A resume requests the
 * update-info task, and its success callback registers an install-state listener and then starts
 * the flexible flow. Destroy unregisters that listener. The pending flag and the stored listener
 * are the state these callbacks share.
 */
package com.obvenor.contactwallpaper.util.inappupdate

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Only onDestroy and onResume are observed; the owning lifecycle must register this observer for
 * either to run. The first resume checks Play for an update and starts a flexible one that installs once downloaded.
 */
class InAppUpdateManager(private val activity: Activity) : LifecycleObserver {

    private var appUpdateManager: AppUpdateManager? = AppUpdateManagerFactory.create(activity)
    /**
     * Stays true until a success callback arrives, so every resume before then requests the update
     * info again.
     */
    private var updateCheckPending = true
    private var installStateListener: InstallStateUpdatedListener? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        removeInstallListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (updateCheckPending) {
            addUpdateSuccessListener()
        }
    }

    private fun addUpdateSuccessListener() {
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        appUpdateInfoTask?.addOnSuccessListener { onUpdateInfoReceived(it) }
    }

    private fun removeInstallListener() {
        installStateListener?.let { listener -> appUpdateManager?.unregisterListener(listener) }
    }

    private fun onUpdateInfoReceived(appUpdateInfo: AppUpdateInfo?) {
        // Cleared before the checks, so a result with no usable update also ends checking for this
        // instance.
        updateCheckPending = false
        // A null info makes the safe call yield null, which is not UPDATE_AVAILABLE, so this
        // returns as well.
        if (appUpdateInfo?.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
            || !appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
        ) return
        // Registered before the flow starts so the DOWNLOADED state is caught. completeUpdate then
        // installs the downloaded update and restarts the app.
        installStateListener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager?.completeUpdate()
        }.also { appUpdateManager?.registerListener(it) }
        appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE_UPDATE)
    }

    companion object {
        private const val REQUEST_CODE_UPDATE = 1201
    }
}
