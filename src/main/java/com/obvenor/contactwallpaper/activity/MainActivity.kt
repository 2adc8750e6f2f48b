/*
 * Serves as the home screen with three buttons: contact selection, settings, and backup and
 * restore. Contact selection and backup need at least one contact permission; without one, a
 * PermissionContactDialog appears first, and only its callback launches the matching permission
 * request. When the request is granted, the same screen opens that a direct click would have
 * opened. initViews sets up the ad objects, the update observer and the exit dialog, and
 * configures DalneRexManager from PrefsStore values once MobileAds has initialized. adManager is
 * lateinit, so openContactSelection throws if it runs before initViews has assigned it.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.activity.BaseActivity
import app.common.PrefsStore
import app.contactphoto.hasAnyPermission
import app.contactphoto.showPopupAd
import app.dialogs.ExitDialog
import app.dialogs.PermissionContactDialog
import dalnerex.DalneRexManager
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.viewcustom.OneNativeContainer
import com.google.android.gms.ads.MobileAds
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.util.inappupdate.InAppUpdateManager
import androidx.activity.result.contract.ActivityResultContracts

class MainActivity : BaseActivity() {

    private lateinit var adManager: AdManager
    private var exitAppDialog: ExitDialog? = null

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The result maps each permission to granted or not, and one
     * grant is enough: for example, one true and one false still opens contact selection.
     */
    private val contactPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->

            val granted = permissions.entries.any { it.value }

            if (granted) {
                openContactSelection()
            } else {
                // Only the rationale state of the last permission is kept
                var shouldShowRationale = false
                for (permission in getContactPermissions()) {
                    shouldShowRationale = shouldShowRequestPermissionRationale(permission)
                }

                // A denial shows the toast only when the last permission in the list still allows
                // a rationale; when it returns false, the denial passes without a message.
                if (shouldShowRationale) showPermissionDenied()
            }
        }

    /**
     * Follows the same flow as contactPermissionLauncher, but a grant opens
     * BackupAndRestoreActivity directly, without going through the popup ad.
     */
    private val backupPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->

            val granted = permissions.entries.any { it.value }

            if (granted) {
                startActivity(Intent(this, BackupAndRestoreActivity::class.java))
            } else {
                // Only the rationale state of the last permission is kept
                var shouldShowRationale = false
                for (permission in getContactPermissions()) {
                    shouldShowRationale = shouldShowRequestPermissionRationale(permission)
                }

                if (shouldShowRationale) showPermissionDenied()
            }
        }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getPaddedView(): ViewGroup? = findViewById<LinearLayout>(R.id.adsContainer)

    override fun initViews() {
        // This is the only assignment of the lateinit adManager; openContactSelection reads it.
        adManager = AdManager(this, lifecycle, "Main")
        adManager.initPopupInApp(null)
        lifecycle.addObserver(InAppUpdateManager(this))

        adManager.initNativeBottomHome(
            findViewById<OneNativeContainer>(R.id.nativeBottomContainer),
            R.layout.layout_adsnative_google_small
        )

        exitAppDialog = ExitDialog(this)
        exitAppDialog?.create()

        // The lambda runs only after MobileAds reports that initialization is complete. The click
        // threshold and delay come from PrefsStore, and the ad id is the first list entry, so an
        // empty list from getPopInAppAds would throw at index 0.
        MobileAds.initialize(applicationContext) {
            DalneRexManager.getInstance().setClickThreshold(
                PrefsStore.getInstance().getCountToShowPopup()
            )

            val adId = AdsTestUtils.getPopInAppAds(this@MainActivity)[0]

            DalneRexManager.getInstance().loadAd(adId, applicationContext)

            DalneRexManager.getInstance().setDelaySeconds(
                PrefsStore.getInstance().getTimeDelayShowPopup()
            )
        }
    }

    override fun initData() {
        // Each "### " in the resource becomes "&" followed by a line break, so "Backup ###
        // Restore" shows as "Backup &" above "Restore".
        val text = getString(R.string.backup_restore).replace("### ", "&\n")

        findViewById<TextView>(R.id.backupRestoreText).text = text

        PrefsStore.getInstance().apply {
            // Each initData call raises the stored open count by one, for example from 4 to 5.
            setCountOpenApp(getCountOpenApp() + 1)
        }
    }

    override fun initListeners() {

        findViewById<FrameLayout>(R.id.selectContactButton).setOnClickListener {
            // If any one contact permission is already granted, the dialog and the request are
            // skipped.
            if (hasAnyPermission(getContactPermissions())) {
                openContactSelection()
            } else {
                PermissionContactDialog(this) {
                    contactPermissionLauncher.launch(getContactPermissions())
                }.show()
            }
        }

        findViewById<ConstraintLayout>(R.id.settingButton).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        findViewById<ConstraintLayout>(R.id.backupRestoreButton).setOnClickListener {
            if (hasAnyPermission(getContactPermissions())) {
                startActivity(Intent(this, BackupAndRestoreActivity::class.java))
            } else {
                PermissionContactDialog(this) {
                    backupPermissionLauncher.launch(getContactPermissions())
                }.show()
            }
        }
    }

    /**
     * super is not called, so back presses never close the activity directly; showOrFinish on the
     * dialog handles them instead.
     */
    override fun onBackPressed() {
        // Falls back to a fresh dialog if initViews has not created one yet.
        exitAppDialog?.showOrFinish() ?: ExitDialog(this).showOrFinish()
    }

    private fun openContactSelection() {
        // The navigation to SelectContactActivity is handed to showPopupAd as a lambda, so
        // showPopupAd decides when the navigation runs relative to the ad.
        showPopupAd(adManager, true) {
            startActivity(Intent(this, SelectContactActivity::class.java))
        }
    }

    private fun showPermissionDenied() {
        Toast.makeText(this, "no permission", Toast.LENGTH_SHORT).show()
    }
}
