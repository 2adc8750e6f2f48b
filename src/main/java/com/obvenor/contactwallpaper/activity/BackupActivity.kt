/*
 * Shows the progress and outcome of writing every loaded contact to the document URI this screen
 * was started with. initData opens an output stream on the intent's data and hands it to
 * exportContacts, which loads contacts and passes them to ContactExporter. The exporter's result
 * callback then switches the screen among in-progress, success and error states by showing and
 * hiding the same set of views. Retry reruns initData on the same URI, share sends that URI to
 * other apps, and back-to-home shows a popup ad before opening MainActivity. adManager is set in
 * initViews and read by onBackToHomeClicked, so that click relies on initViews having run.
 */
package com.obvenor.contactwallpaper.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.contactphoto.hide
import app.contactphoto.show
import app.contactphoto.showBanner
import app.contactphoto.showPopupAd
import app.contactphoto.showToast
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R
import ga.ContactLoader
import java.io.FileNotFoundException
import java.io.OutputStream
import app.common.ContactExporter
import ezvcard.VCardVersion
import app.activity.BaseActivity

class BackupActivity : BaseActivity() {
    /**
     * Reading this before initViews assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var adManager: AdManager

    override fun getLayoutId(): Int = R.layout.activity_backup

    override fun initViews() {
        adManager = AdManager(this, lifecycle, "Backup")
        // The popup prepared here is the one onBackToHomeClicked later asks showPopupAd to
        // display.
        adManager.initPopupInApp(null)
        val bannerContainer: OneBannerContainer = findViewById(R.id.viewBanner)
        showBanner(adManager, bannerContainer, true, false)
    }

    override fun getPaddedView(): ViewGroup? {
        return findViewById<LinearLayout>(R.id.layoutBackup)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tvShare).setOnClickListener { share(this, it) }
        findViewById<TextView>(R.id.tvBackToHome).setOnClickListener { onBackToHomeClicked(this, it) }
        // Retry calls initData directly, so each retry opens a fresh stream on the same intent URI
        // and repeats the whole load-and-export.
        findViewById<TextView>(R.id.tvRetry).setOnClickListener { initData() }
    }

    override fun initData() {
        // Without a data URI nothing is exported and the layout stays as inflated.
        if (intent.data != null) {
            // A FileNotFoundException from openOutputStream becomes a null stream that is still
            // handed on, so the exporter receives null and its result callback sets the screen.
            exportContacts(try { contentResolver.openOutputStream(intent.data!!) } catch (e: FileNotFoundException) { null })
        }
    }

    /**
     * An empty contact list only closes the stream and raises a toast, and the views stay
     * unchanged. Otherwise the result callback below drives every visible state.
     */
    private fun exportContacts(outputStream: OutputStream?) {
        ContactLoader(this).loadContacts { contacts ->
            if (contacts.isEmpty()) {
                outputStream?.close()
                showToast(R.string.no_entries_for_exporting)
            } else {
                // The fourth argument is true here, while BackupAndRestoreActivity passes false
                // for the same call; both write vCard 4.0.
                ContactExporter().export(this, outputStream, contacts, true, VCardVersion.V4_0,
                    progressListener = object : ContactExporter.ProgressListener {
                        @SuppressLint("SetTextI18n")
                        override fun onProgressChanged(progress: Float) {
                            // The float is printed as is, so a progress of 42.5 shows "42.5%" and
                            // a whole 42 shows "42.0%".
                            findViewById<TextView>(R.id.tvPercentProgress).text = "${progress}%"
                        }
                    }
                ) {
                    // EXPORT_PROCESS shows the progress views; the three final results hide them.
                    // EXPORT_PARTIAL and EXPORT_FAIL produce identical screens.
                    when (it) {
                        ContactExporter.ExportResult.EXPORT_OK -> {
                            // The same image view carries both the success and the error icon;
                            // also makes it visible before its drawable is set.
                            findViewById<ImageView>(R.id.imProcessDone)
                                .also { iv -> iv.show() }
                                .setImageResource(R.drawable.ic_process_done)
                            findViewById<ProgressBar>(R.id.pbProgress).hide()
                            findViewById<TextView>(R.id.tvPercentProgress).hide()
                            findViewById<TextView>(R.id.tvStatusTitle).text = getString(R.string.backup_successfully)
                            findViewById<TextView>(R.id.tvStatusContent).text = getString(R.string.backup_success_content)
                            // Success reveals share and back-to-home and hides retry; the error
                            // branches do the reverse.
                            findViewById<TextView>(R.id.tvShare).show()
                            findViewById<TextView>(R.id.tvBackToHome).show()
                            findViewById<TextView>(R.id.tvRetry).hide()
                        }

                        ContactExporter.ExportResult.EXPORT_PARTIAL -> {
                            findViewById<ImageView>(R.id.imProcessDone)
                                .also { iv -> iv.show() }
                                .setImageResource(R.drawable.ic_backup_error)
                            findViewById<ProgressBar>(R.id.pbProgress).hide()
                            findViewById<TextView>(R.id.tvPercentProgress).hide()
                            findViewById<TextView>(R.id.tvStatusTitle).text = getString(R.string.backup_error)
                            findViewById<TextView>(R.id.tvStatusContent).text = getString(R.string.backup_error_content)
                            findViewById<TextView>(R.id.tvRetry).show()
                            findViewById<TextView>(R.id.tvShare).hide()
                            findViewById<TextView>(R.id.tvBackToHome).hide()
                        }

                        ContactExporter.ExportResult.EXPORT_FAIL -> {
                            findViewById<ImageView>(R.id.imProcessDone)
                                .also { iv -> iv.show() }
                                .setImageResource(R.drawable.ic_backup_error)
                            findViewById<ProgressBar>(R.id.pbProgress).hide()
                            findViewById<TextView>(R.id.tvPercentProgress).hide()
                            findViewById<TextView>(R.id.tvStatusTitle).text = getString(R.string.backup_error)
                            findViewById<TextView>(R.id.tvStatusContent).text = getString(R.string.backup_error_content)
                            findViewById<TextView>(R.id.tvRetry).show()
                            findViewById<TextView>(R.id.tvShare).hide()
                            findViewById<TextView>(R.id.tvBackToHome).hide()                }

                        // All three buttons are hidden while exporting, so share, home and retry
                        // cannot be pressed until a final result arrives.
                        ContactExporter.ExportResult.EXPORT_PROCESS -> {
                            findViewById<ImageView>(R.id.imProcessDone).hide()
                            findViewById<ProgressBar>(R.id.pbProgress).show()
                            findViewById<TextView>(R.id.tvPercentProgress).show()
                            findViewById<TextView>(R.id.tvStatusTitle).text = getString(R.string.backup_in_process)
                            findViewById<TextView>(R.id.tvStatusContent).text = getString(R.string.do_not_close)
                            findViewById<TextView>(R.id.tvRetry).hide()
                            findViewById<TextView>(R.id.tvShare).hide()
                            findViewById<TextView>(R.id.tvBackToHome).hide()
                        }
                    }
                }
            }
        }
    }

    private fun share(activity: BackupActivity, view: View) {
        Intent().apply {
            action = Intent.ACTION_SEND
            // Shares the URI the backup was written to; it requires the activity to have been
            // started with a data URI, otherwise the !! throws.
            putExtra(Intent.EXTRA_STREAM, activity.intent.data!!)
            type = "text/x-vcard"
            // The read grant lets the receiving app open the URI through this app's access to it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(
                Intent.createChooser(
                    this,
                    "Share contact"
                )
            )
        }
    }

    private fun onBackToHomeClicked(activity: BackupActivity, view: View) {
        // Opening MainActivity and finishing happen only inside the callback, so navigation waits
        // until showPopupAd invokes it.
        activity.showPopupAd(adManager, false, callback = {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        })
    }
}
