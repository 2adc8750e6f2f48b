/*
 * Drives backup and restore through the screens a user taps. The picker is answered with a URI,
 * and Robolectric's shadow ContentResolver maps that URI to an in-memory stream. backup() returns
 * the finished BackupActivity and the bytes it wrote, and restore() feeds bytes back through the
 * restore picker. Background work is awaited with waitFor, and each test starts from an empty
 * contacts provider.
 */
package com.obvenor.contactwallpaper.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import app.contactphoto.loadContacts
import com.obvenor.contactwallpaper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The document the create picker answers with. Writes to it land in the stream registered in
     * backup().
     */
    private val backupUri = Uri.parse("content://com.android.externalstorage.documents/document/backup.vcf")

    @Before
    fun emptyContacts() {
        // Also called mid-test to wipe the contacts, since it installs a new provider with an
        // empty database.
        Robolectric.setupContentProvider(ContactPhotoTest.DeviceProvider::class.java, ContactsContract.AUTHORITY)
    }

    /**
     * Polls up to 250 times, draining the looper and then sleeping 20 ms, about five seconds,
     * because the work runs off the main thread and posts its results back.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** "Create backup" as a user runs it, the document picker answered with [backupUri]. */
    private fun backup(): Pair<BackupActivity, ByteArrayOutputStream> {
        val screen = Robolectric.buildActivity(BackupAndRestoreActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tvCreateBackup).performClick()
        // peek leaves the request in place; receiveResult needs its intent to match the answer to
        // the request.
        val picker = shadowOf(screen).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "text/x-vcard", picker.action to picker.type)
        // The suggested file name must be digits between the prefix and ".vcf", for example
        // "PhotoToContact_123.vcf".
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE)!!.matches(Regex("PhotoToContact_\\d+\\.vcf")))
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(backupUri))

        val file = ByteArrayOutputStream()
        // Registered before BackupActivity starts, so its writes to backupUri collect in this
        // buffer.
        shadowOf(app.contentResolver).registerOutputStream(backupUri, file)
        // The screen started after the picker answers is built from that intent, so it gets the
        // chosen URI.
        val backup = Robolectric.buildActivity(BackupActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The share button appearing marks the export as finished.
        waitFor { backup.findViewById<View>(R.id.tvShare).visibility == View.VISIBLE }
        return backup to file
    }

    /** "Restore" as a user runs it, the file picker answered with a file holding [content]. */
    private fun restore(content: ByteArray) {
        val screen = Robolectric.buildActivity(BackupAndRestoreActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tvRestore).performClick()
        val picker = shadowOf(screen).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_GET_CONTENT to "text/x-vcard", picker.action to picker.type)
        val picked = Uri.parse("content://com.android.providers.downloads.documents/document/7")
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(content))
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
    }

    @Test
    fun backupWritesEveryContactAsVCard4ThenShares() {
        addContact("Ada Lovelace", "+44 20 7946 0018")
        addContact("Alan Turing", "+44 161 496 0000", "07700 900123")
        val (backup, file) = backup()

        val text = file.toString()
        // The whole file is the failure message, so a failed check shows what was written.
        assertTrue(text, text.contains("VERSION:4.0") && text.contains("FN:Ada Lovelace") && text.contains("07700 900123"))
        assertEquals("100.0%", backup.findViewById<TextView>(R.id.tvPercentProgress).text.toString())
        assertEquals(View.GONE, backup.findViewById<View>(R.id.tvRetry).visibility)

        backup.findViewById<View>(R.id.tvShare).performClick()
        // Sharing goes through a chooser, so the actual send intent sits inside its EXTRA_INTENT.
        val share = shadowOf(backup).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/x-vcard", share.type)
        assertEquals(backupUri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The receiving app needs a read grant to open the content URI.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun restoreIntoEmptiedContactsGivesBackTheSameContacts() {
        addContact("Grace Hopper", "555-0101")
        addContact("Edsger Dijkstra", "555-0102", "555-0103")
        addContact("Barbara Liskov", "555-0104")
        // Captured in the order loadContacts gives, so the restored list is compared entry by
        // entry.
        val before = app.loadContacts().map { it.name to it.number }
        val file = backup().second.toByteArray()

        // The restore then writes into a freshly emptied contacts provider.
        emptyContacts()
        restore(file)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.importing_successful) }
        assertEquals(before, app.loadContacts().map { it.name to it.number })
    }

    @Test
    fun restoringAFileThatIsNoVCardSaysInvalidFormat() {
        // Comma-separated text is not a vCard, so the restore must reject it.
        restore("name,number\nGrace,555-0101\n".toByteArray())
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.invalid_file_format) }
    }

    @Test
    fun requestPermissionDeliversTheAnswer() {
        val screen = Robolectric.buildActivity(BackupAndRestoreActivity::class.java).setup().get()
        var answer: Boolean? = null
        // The callback receives the answer that is later delivered for this request.
        screen.requestPermission(2) { answer = it }
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Delivered directly, as the system does after a user grants the permission.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, answer)
    }
}
