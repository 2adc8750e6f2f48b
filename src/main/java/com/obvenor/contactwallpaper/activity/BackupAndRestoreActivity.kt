/*
 * Entry screen for backing contacts up to a vCard file and restoring them from one. Creating a
 * backup asks the system for a new document when SdkUtils.supportsCreateDocument() allows it and
 * forwards the chosen URI to BackupActivity. Otherwise, inside the callback of permission request
 * 2, it writes straight to a timestamped file in the export directory through its own
 * exportContacts, reporting the outcome only by toast. Restoring opens a vCard picker and passes
 * the picked URI to importVcfFromUri. Back navigation goes through DiscardDialog, whose onConfirm
 * finishes the activity.
 */
package com.obvenor.contactwallpaper.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.DiscardDialog
import app.contactphoto.importVcfFromUri
import app.contactphoto.showErrorToast
import app.contactphoto.showToast
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R
import ga.ContactLoader
import java.io.File
import java.io.OutputStream
import app.common.ContactExporter
import qa.ExportDirs
import qa.toFileDirItem
import platform.SdkUtils
import ezvcard.VCardVersion
import app.activity.BaseActivity

class BackupAndRestoreActivity : BaseActivity(), DiscardDialog.DiscardDialogListener {

    private lateinit var adManager: AdManager
    /**
     * Built once in initViews and reused by onBackPressed; while it is still null, onBackPressed
     * shows a newly built dialog instead.
     */
    private var discardDialog: DiscardDialog? = null

    override fun getLayoutId(): Int
        = R.layout.activity_backup_and_restore

    override fun getPaddedView(): ViewGroup? {
        return findViewById<LinearLayout>(R.id.layoutBackupRestore)
    }

    /**
     * Registering during property initialization runs at construction, before the activity is
     * started, which the Activity Result API requires.
     */
    private val importLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onImportPicked(this, result)
        }
    private val exportLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onExportPicked(
                this,
                result
            )
        }

    /**
     * Starts BackupActivity with the created document's URI as its data; a result without a data
     * Intent does nothing.
     */
    private fun onExportPicked(
        activity: BackupAndRestoreActivity,
        result: ActivityResult?
    ) {
        if(result != null){
            if(result.data != null) {
                val intent = Intent(activity, BackupActivity::class.java)
                // BackupActivity reads this URI in initData to write the backup and in share to
                // send it.
                intent.setData(result.data!!.data)
                activity.startActivity(intent)
            }
        }
    }

    private fun onImportPicked(
        activity: BackupAndRestoreActivity,
        result: ActivityResult?
    ) {
        if(result != null){
            if(result.data !=null){
                val uri = result.data!!.data
                // The completion callback is empty, so this screen does not react once the import
                // finishes.
                activity.importVcfFromUri(uri!!) {}
            }
        }

    }

    private fun launchCreateDocument() {
        // The millisecond timestamp gives each click its own name, such as
        // PhotoToContact_<millis>.vcf.
        val stamp = System.currentTimeMillis()
        // On the create-document path only the name is used, as the suggested title; the directory
        // matters only in the fallback branch.
        val exportFile = File(ExportDirs.getExportDir(this), "PhotoToContact_$stamp.vcf")
        if (SdkUtils.supportsCreateDocument()) {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                .apply {
                    type = "text/x-vcard"
                    putExtra(Intent.EXTRA_TITLE, exportFile.name)
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
            try {
                exportLauncher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                showToast(R.string.no_app_found, Toast.LENGTH_LONG)
            } catch (e: Exception) {
                showErrorToast(e)
            }
        } else {
            // Nothing is written unless requestPermission invokes this callback, and the resulting
            // stream goes to this class's exportContacts, not to BackupActivity.
            requestPermission(2) {
                getOutputStream(exportFile.toFileDirItem(this), true) {
                    exportContacts(it)
                }
            }
        }
    }

    private fun launchGetContent() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("text/x-vcard")
        try {
            importLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            showToast(
                R.string.system_service_disabled,
                Toast.LENGTH_LONG
            )
        } catch (e: Exception) {
            showErrorToast(e)
        }
    }

    override fun initViews() {
        adManager = AdManager(this, lifecycle, "BackupRestore")
        val bannerContainer: OneBannerContainer = findViewById(R.id.viewBanner)
        adManager.initBannerCollapsible(
            bannerContainer.frameContainer, false
        )
        discardDialog = DiscardDialog(this, this)
        // create() builds the dialog up front so onBackPressed only has to show it.
        discardDialog!!.create()
    }

    override fun initData() {}

    override fun initListeners() {
        findViewById<TextView>(R.id.tvCreateBackup).setOnClickListener { onCreateClicked(this, it) }
        findViewById<TextView>(R.id.tvRestore).setOnClickListener { onRestoreClicked(this, it) }
        findViewById<ImageView>(R.id.imBack).setOnClickListener { onBackClicked(this, it) }
    }

    override fun onBackPressed() {
        if (discardDialog != null) {
            discardDialog!!.show()
        } else {
            DiscardDialog(this, this).show()
        }
    }

    /**
     * Unlike BackupActivity's version, this one has no progress screen: the listener is empty and
     * only final results raise a toast.
     */
    private fun exportContacts(outputStream: OutputStream?) {
        ContactLoader(this).loadContacts { contacts ->
            if (contacts.isEmpty()) {
                showToast(R.string.no_entries_for_exporting)
            } else {
                ContactExporter().export(this, outputStream, contacts, false, VCardVersion.V4_0,
                    progressListener = object : ContactExporter.ProgressListener {
                        override fun onProgressChanged(progress: Float) {
                        }
                    }
                ) {
                    // EXPORT_PROCESS falls into the else branch and is ignored.
                    when (it) {
                        ContactExporter.ExportResult.EXPORT_OK -> {
                            showToast(R.string.exporting_successful)
                        }

                        ContactExporter.ExportResult.EXPORT_PARTIAL -> {
                            showToast(
                                R.string.exporting_some_entries_failed
                            )
                        }

                        ContactExporter.ExportResult.EXPORT_FAIL -> {
                            showToast(R.string.exporting_failed)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    private fun onCreateClicked(activity: BackupAndRestoreActivity, view: View) {
        activity.launchCreateDocument()
    }

    private fun onRestoreClicked(activity: BackupAndRestoreActivity, view: View) {
        activity.launchGetContent()
    }

    /**
     * The back icon goes through onBackPressed, so it shows the same discard dialog as the system
     * back action.
     */
    private fun onBackClicked(activity: BackupAndRestoreActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * DiscardDialog reports confirmation here, and only then does the screen close.
     */
    override fun onConfirm() {
        finish()
    }
}
