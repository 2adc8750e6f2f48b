/*
 * Gives activities two helpers: the status bar height in pixels, and import of a vCard from a
 * content URI. The import copies the chosen document into the cache file from getContactsFile. It
 * then parses that copy with VcfImporter through runOffMainThread, toasts the outcome and reports
 * success through the callback.
 */
package app.contactphoto

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import android.view.WindowManager
import com.obvenor.contactwallpaper.R
import app.common.VcfImporter
import java.io.FileOutputStream
import app.activity.BaseActivity

@SuppressLint("DiscouragedApi", "InternalInsetResource")
fun Activity.statusBarHeight(): Int {
    var result = 0
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    // Returns 0 when the window has the fullscreen flag set or the platform dimension is not
    // found.
    if ((window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
    }
    return result
}

/**
 * Only content URIs are handled; other schemes just toast invalid format. The callback runs only
 * after parsing, not on the early return or on a copy error.
 */
fun BaseActivity.importVcfFromUri(uri: Uri, callback: (success: Boolean) -> Unit) {
    when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            val targetFile = getContactsFile() ?: run {
                showToast(R.string.unknown_error_occurred)
                return
            }

            try {
                val inputStream = contentResolver.openInputStream(uri)
                val outputStream = FileOutputStream(targetFile)
                // A null stream throws here and is caught below. use closes both streams before
                // parsing starts, so the importer reads a finished file.
                inputStream!!.use { outputStream.use { inputStream.copyTo(outputStream) } }

                // Parsing runs off the main thread. The callback gets true for a full or partial
                // import, false otherwise.
                runOffMainThread {
                    val result = VcfImporter(this).importFrom(targetFile.absolutePath)
                    val msg = when (result) {
                        VcfImporter.ImportResult.IMPORT_OK -> R.string.importing_successful
                        VcfImporter.ImportResult.IMPORT_PARTIAL -> R.string.importing_some_entries_failed
                        VcfImporter.ImportResult.IMPORT_INVALID_FORMAT -> R.string.invalid_file_format
                        else -> R.string.importing_failed
                    }
                    showToast(msg)
                    callback(result == VcfImporter.ImportResult.IMPORT_OK || result == VcfImporter.ImportResult.IMPORT_PARTIAL)
                }
            } catch (e: Exception) {
                showErrorToast(e)
            }
        }

        else -> {
            showToast(R.string.invalid_file_format)
        }
    }
}
