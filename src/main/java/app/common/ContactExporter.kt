/*
 * Turns each contact into a vCard inside runOffMainThread, writes all cards in the chosen vCard
 * version and reports progress and a result. The callback first hears EXPORT_PROCESS on the
 * calling thread, then the final result posted to the main looper. Progress is posted to the main
 * looper once per contact.
 */
package app.common

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.contactphoto.runOffMainThread
import app.contactphoto.showErrorToast
import com.obvenor.contactwallpaper.model.ContactData
import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.VCardVersion
import ezvcard.parameter.ImageType
import ezvcard.property.Photo
import java.io.OutputStream

/**
 * Writes contacts as vCards to a stream off the main thread, then closes it. Progress and results
 * reach the listeners on the main thread.
 */
class ContactExporter {

    enum class ExportResult { EXPORT_OK, EXPORT_PARTIAL, EXPORT_FAIL, EXPORT_PROCESS }

    interface ProgressListener {
        fun onProgressChanged(progress: Float)
    }

    fun export(
        context: Context,
        outputStream: OutputStream?,
        contacts: List<ContactData>,
        showToast: Boolean,
        version: VCardVersion,
        progressListener: ProgressListener,
        callback: (ExportResult) -> Unit
    ) {
        val mainHandler = Handler(Looper.getMainLooper())
        // A null stream fails at once on the calling thread, and EXPORT_PROCESS is never sent.
        if (outputStream == null) {
            callback(ExportResult.EXPORT_FAIL)
            return
        }
        callback(ExportResult.EXPORT_PROCESS)
        runOffMainThread {
            val cards = ArrayList<VCard>()
            var failed = 0
            // A contact whose card cannot be built is skipped and counted, so the rest are still
            // written.
            contacts.forEachIndexed { index, contact ->
                try {
                    cards.add(toVCard(context, contact))
                } catch (e: Exception) {
                    failed++
                }
                // Example: with 4 contacts, the second one (index 1) reports 50.0. An empty list
                // posts no progress at all.
                val percent = (index + 1) * 100f / contacts.size
                mainHandler.post { progressListener.onProgressChanged(percent) }
            }
            val result = try {
                // use closes the stream whether the write succeeds or throws.
                outputStream.use { Ezvcard.write(cards).version(version).go(it) }
                // Reached only after a successful write; any skipped contact makes the result
                // EXPORT_PARTIAL.
                if (failed == 0) ExportResult.EXPORT_OK else ExportResult.EXPORT_PARTIAL
            } catch (e: Exception) {
                if (showToast) context.showErrorToast(e)
                ExportResult.EXPORT_FAIL
            }
            mainHandler.post { callback(result) }
        }
    }

    private fun toVCard(context: Context, contact: ContactData): VCard {
        val card = VCard()
        card.setFormattedName(contact.name)
        contact.number.forEach { card.addTelephoneNumber(it) }
        if (contact.photoUri.isNotEmpty()) {
            // A photo whose stream opens as null is left out; the bytes are read whole into
            // memory.
            context.contentResolver.openInputStream(Uri.parse(contact.photoUri))?.use {
                card.addPhoto(Photo(it.readBytes(), ImageType.JPEG))
            }
        }
        return card
    }
}
