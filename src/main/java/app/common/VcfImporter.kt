/*
 * Parses every vCard in a file, then inserts each card as its own batch: a raw contact row
 * followed by data rows for the name, the numbers and the first embedded photo. The result depends
 * on how many batches succeeded.
 */
package app.common

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import ezvcard.Ezvcard
import ezvcard.VCard
import java.io.File

/**
 * Reads the vCards of a .vcf file and inserts each one as a new raw contact (name, numbers, photo).
 * Call it off the main thread.
 */
class VcfImporter(private val context: Context) {

    enum class ImportResult { IMPORT_OK, IMPORT_PARTIAL, IMPORT_FAIL, IMPORT_INVALID_FORMAT }

    fun importFrom(path: String): ImportResult {
        val cards = try {
            File(path).inputStream().use { Ezvcard.parse(it).all() }
        } catch (e: Exception) {
            // An unreadable file and a parse error both give IMPORT_FAIL.
            return ImportResult.IMPORT_FAIL
        }
        if (cards.isEmpty()) return ImportResult.IMPORT_INVALID_FORMAT

        var imported = 0
        // One batch per card, so a failing card does not undo cards already inserted.
        cards.forEach { card ->
            try {
                context.contentResolver.applyBatch(ContactsContract.AUTHORITY, toOperations(card))
                imported++
            } catch (e: Exception) {
            }
        }
        // Example: 3 cards with 2 inserted gives IMPORT_PARTIAL. The list is non-empty here, so
        // the all-inserted and none-inserted cases never match together.
        return when (imported) {
            cards.size -> ImportResult.IMPORT_OK
            0 -> ImportResult.IMPORT_FAIL
            else -> ImportResult.IMPORT_PARTIAL
        }
    }

    private fun toOperations(card: VCard): ArrayList<ContentProviderOperation> {
        // This insert must stay at index 0: each data row from newData takes its raw contact id
        // from the result at that index.
        val operations = arrayListOf(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build())
        // Falls back to given and family names joined by a space: given "Ann" with no family gives
        // "Ann". A structured name with neither part still gives an empty string.
        val name = card.formattedName?.value
            ?: card.structuredName?.let { listOfNotNull(it.given, it.family).joinToString(" ") }
        if (name != null) {
            operations.add(newData(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build())
        }
        // Each number is the plain text, or else the number inside a tel URI; entries with neither
        // are dropped.
        card.telephoneNumbers.mapNotNull { it.text ?: it.uri?.number }.forEach { number ->
            operations.add(newData(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).build())
        }
        card.photos.firstOrNull { it.data != null }?.let { photo ->
            operations.add(
                newData(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.data).build()
            )
        }
        return operations
    }

    private fun newData(mimeType: String) =
        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, mimeType)
}
