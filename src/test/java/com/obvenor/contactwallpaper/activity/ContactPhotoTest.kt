/*
 * Tests the flow that gives contacts photos: selecting contacts, picking gallery photos,
 * previewing, editing and saving them to the contacts. DeviceProvider serves both the contacts and
 * media store authorities from in-memory SQLite, and it serves photo files from the cache
 * directory. Screens pass the flow's state through the static AppConstants lists, so setUp clears
 * them. Results between separately built activities are handed back by hand with receiveResult.
 */
package com.obvenor.contactwallpaper.activity

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConstants
import app.common.PrefsStore
import app.contactphoto.loadContacts
import app.dialogs.DiscardDialog
import app.ui.ContactSelectAdapter
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.PhotoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Inserts a contact with its name and numbers into the device's contacts, as the contacts app would. */
internal fun addContact(name: String, vararg numbers: String) {
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    // The raw contact's row id, parsed from the returned URI, ties the name row and the phone rows
    // together.
    val id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!)
    (listOf(StructuredName.CONTENT_ITEM_TYPE to name) + numbers.map { Phone.CONTENT_ITEM_TYPE to it }).forEach { (type, value) ->
        resolver.insert(Data.CONTENT_URI, ContentValues().apply {
            // DATA1 holds the name or the number; the provider's phone query pairs them by
            // RAW_CONTACT_ID and MIMETYPE.
            put(Data.RAW_CONTACT_ID, id); put(Data.MIMETYPE, type); put(Data.DATA1, value)
        })
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactPhotoTest {

    /** The device's contacts or media store: SQLite tables named by the first path segment, files for photos. */
    class DeviceProvider : ContentProvider() {
        /**
         * create(null) gives an in-memory database, so every provider instance starts empty.
         */
        private val db = SQLiteDatabase.create(null).apply {
            // Table names follow the first path segment of the URIs used: raw_contacts, data, and
            // external for the media store's image URI.
            execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY)")
            execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)")
            execSQL("CREATE TABLE external(_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)")
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Inserts into the table named by the first segment and returns the URI with the new row
         * id appended, for example raw_contacts/1, which parseId reads as 1.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert(uri.pathSegments[0], "_id", values))

        /**
         * The phone query ignores projection, selection and sort. It returns one row per number,
         * joined to its contact's name under the column names the app reads, with photo_uri always
         * NULL. Other URIs get a plain table query.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            if (uri == Phone.CONTENT_URI) db.rawQuery(
                "SELECT p.raw_contact_id AS name_raw_contact_id, n.data1 AS display_name, p.data1 AS data1, NULL AS photo_uri " +
                    "FROM data p JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = ? WHERE p.mimetype = ?",
                arrayOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE)
            ) else db.query(uri.pathSegments[0], projection, selection, args, null, null, sort)

        /**
         * Slashes in the path become underscores, so /raw_contacts/5/display_photo maps to the
         * cache file "_raw_contacts_5_display_photo". save reads that file back, and the
         * failing-write test blocks it with a directory.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
            File(context!!.cacheDir, uri.path!!.replace('/', '_')), ParcelFileDescriptor.parseMode(mode)
        )
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The same class is registered under two authorities, each as its own instance with its
        // own database.
        Robolectric.setupContentProvider(DeviceProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(DeviceProvider::class.java, MediaStore.AUTHORITY)
        // Granted up front, so the screens go straight to their content without asking for
        // permissions.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES
        )
        // These lists are static and outlive a test, so each test starts from empty.
        AppConstants.contacts.clear()
        AppConstants.photos.clear()
        AppConstants.albumPhotos.clear()
    }

    private fun addImage(folder: String, color: Int, added: Long) =
        addImage(folder, added, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })

    /** Saves the image into the gallery's folder, as a JPEG when the name says so, and lists it in the media store. */
    private fun addImage(folder: String, added: Long, image: Bitmap?, name: String = "$added.png"): String {
        // The folder is the album the picker lists, for example Camera or Shots.
        val file = File(app.filesDir, "$folder/$name").apply { parentFile!!.mkdirs() }
        file.outputStream().use {
            // With no image, the file holds text bytes that decode to nothing.
            if (image == null) it.write("not an image".toByteArray())
            else image.compress(if (name.endsWith(".jpg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 100, it)
        }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            // DATE_ADDED sets the order: the picker lists newer images first.
            put(MediaStore.Images.Media.DATA, file.path); put(MediaStore.Images.Media.DATE_ADDED, added)
        })
        return file.path
    }

    /** An image of vertical stripes, one colour each, left to right. */
    private fun stripes(width: Int, height: Int, vararg colors: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        // Colour i fills columns width*i/n up to width*(i+1)/n; with 80 wide and two colours, red
        // covers 0–40 and blue 40–80. A new Canvas per stripe keeps one clip from narrowing the
        // next.
        colors.forEachIndexed { i, color -> Canvas(this).apply { clipRect(width * i / colors.size, 0, width * (i + 1) / colors.size, height); drawColor(color) } }
    }

    /** A colour with each channel rounded to 0 or 255, so JPEG's small shifts don't count. */
    private fun plain(color: Int) = Color.rgb(Color.red(color) / 128 * 255, Color.green(color) / 128 * 255, Color.blue(color) / 128 * 255)

    private fun openPicker() = Robolectric.buildActivity(SelectImageActivity::class.java).setup().get().also {
        // Waits up to 100 × 20 ms for the picker's background load to fill albumPhotos.
        repeat(100) { if (AppConstants.albumPhotos.isEmpty()) { Thread.sleep(20); idle() } }
    }

    /** Taps the preview's photo at the position, taps Done in the editor and hands its result back; returns the edited photo. */
    private fun editPhoto(preview: PreviewActivity, position: Int): Bitmap {
        // Tapping the photo starts the editor for a result.
        row(preview.findViewById(R.id.rcPreview), position).findViewById<View>(R.id.imPhoto).performClick()
        val request = shadowOf(preview).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(EditImageActivity::class.java, request).setup().get()
        idle()
        editor.findViewById<View>(R.id.tvDone).performClick()
        // The editor finishes itself once it has saved; polls 100 × 50 ms for that.
        repeat(100) { if (!editor.isFinishing) { Thread.sleep(50); idle() } }
        // Robolectric does not pass results between activities built separately, so the editor's
        // result code is handed back by hand.
        shadowOf(preview).receiveResult(request, shadowOf(editor).resultCode, null)
        // The editor's output is read from the first entry of recentPhotos.
        return AppConstants.recentPhotos[0].bitmap
    }

    /**
     * Advances the looper clock by 500 ms, so delayed tasks run as well as queued ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * The row must already be laid out, or the forced unwrap fails.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun withPhotos() {
        // The first two loaded contacts, paired in order with a red and then a blue 30×30 photo
        // that has an empty path.
        AppConstants.contacts.addAll(app.loadContacts().take(2))
        listOf(Color.RED, Color.BLUE).forEach {
            AppConstants.photos.add(PhotoModel("", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(it) }))
        }
    }

    @Test
    fun selectContacts() {
        // Inserted out of order; the list must show them sorted by name.
        listOf("Bob" to "222", "Anna" to "111", "Alex" to "333").forEach { addContact(it.first, it.second) }
        // At most two contacts may be selected.
        PrefsStore.getInstance().prefs.edit().putInt("MAX_CONTACT_CAN_SELECT", 2).commit()
        val activity = Robolectric.buildActivity(SelectContactActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcvContact)
        // A letter header shows only on the first row of its letter: Alex shows A, Anna shares it
        // and shows none, and Bob shows B.
        assertEquals(listOf("Alex 333 A", "Anna 111 ", "Bob 222 B"), (0..2).map { row(list, it) }.map {
            val header = it.findViewById<TextView>(R.id.tvFirst)
            "${text(it, R.id.tvContactName)} ${text(it, R.id.tvContactNumber)} ${if (header.isShown) header.text else ""}"
        })
        // With nothing selected, Continue only shows a toast.
        activity.findViewById<View>(R.id.tvContinue).performClick()
        assertEquals(app.getString(R.string.please_select_contact), ShadowToast.getTextOfLatestToast())
        (0..2).forEach { row(list, it).findViewById<View>(R.id.layoutContact).performClick(); idle() }
        // The third tap goes over the cap of 2, so it is refused with a toast naming the cap.
        assertEquals(app.getString(R.string.max_contact_select, "2"), ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.tvContinue).performClick()
        idle()
        // Only the first two taps were kept, in tap order.
        assertEquals(listOf("Alex", "Anna"), AppConstants.contacts.map { it.name })
        assertEquals(SelectImageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Backing out of a started selection asks to discard it.
        activity.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is DiscardDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun pickPhotos() {
        addContact("Anna", "111"); addContact("Bob", "222")
        AppConstants.contacts.addAll(app.loadContacts())
        // Added at times 100, 200 and 300 across two folders.
        val old = addImage("Camera", Color.RED, 100)
        val mid = addImage("Shots", Color.GREEN, 200)
        val new = addImage("Camera", Color.BLUE, 300)
        val activity = openPicker()
        val grid = activity.findViewById<RecyclerView>(R.id.rvPhoto)
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        // All photos comes first, then one album per folder, each newest first.
        assertEquals(listOf("All photos" to listOf(new, mid, old), "Camera" to listOf(new, old), "Shots" to listOf(mid)),
            AppConstants.albumPhotos.map { album -> album.name to album.listPhoto.map { it.path } })
        assertEquals(3, grid.adapter!!.itemCount)

        activity.findViewById<View>(R.id.llAlbum).performClick(); idle()
        assertTrue(activity.findViewById<View>(R.id.layoutAlbum).isShown)
        // Row 2 is Shots: row 0 is All photos and row 1 is Camera.
        row(activity.findViewById(R.id.rvAlbum), 2).performClick(); idle()
        assertEquals("Shots", text(activity.window.decorView, R.id.tvAlbumName))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutAlbum).visibility)
        assertEquals(1, grid.adapter!!.itemCount)

        val strip = activity.findViewById<RecyclerView>(R.id.rvContact)
        val stripAdapter = strip.adapter as ContactSelectAdapter
        // The photo goes into the selected contact's slot, and the selection moves on to the next
        // one; an empty string marks an empty slot.
        row(grid, 0).performClick(); idle()
        assertEquals(listOf(mid, ""), stripAdapter.allPhotoForContact)
        assertEquals(1, stripAdapter.selectedPosition)
        // Removing Anna's photo empties her slot again.
        row(strip, 0).findViewById<View>(R.id.imRemoveSelected).performClick(); idle()
        assertEquals(listOf("", ""), stripAdapter.allPhotoForContact)
        // Both taps use the same photo, so one photo can serve both contacts.
        row(grid, 0).performClick(); idle()
        row(grid, 0).performClick(); idle()

        activity.findViewById<View>(R.id.tvDone).performClick(); idle()
        // Done turns the picks into photos in contact order, each decoded from its file.
        assertEquals(listOf(mid, mid), AppConstants.photos.map { it.path })
        assertEquals(Color.GREEN, AppConstants.photos[0].bitmap.getPixel(0, 0))
        assertEquals(PreviewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun preview() {
        // Three contacts, but only the first two get photos.
        listOf("Anna" to "111", "Bob" to "222", "Cara" to "333").forEach { addContact(it.first, it.second) }
        withPhotos()
        val activity = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcPreview)
        assertEquals(listOf("Anna 111", "Bob 222"), (0..1).map { "${text(row(list, it), R.id.tvName)} ${text(row(list, it), R.id.tvNumber)}" })

        // Tapping Bob's row opens the contact picker to swap him for another contact.
        row(list, 1).findViewById<View>(R.id.layoutContact).performClick()
        val pickIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val pick = Robolectric.buildActivity(SelectContactActivity::class.java, pickIntent).setup().get()
        val pickList = pick.findViewById<RecyclerView>(R.id.rcvContact)
        // Only Cara is offered, because Anna and Bob are already in the flow.
        assertEquals(1, pickList.adapter!!.itemCount)
        row(pickList, 0).findViewById<View>(R.id.layoutContact).performClick()
        // The picker answers with result code 14, which is passed back to the preview by hand.
        assertEquals(14, shadowOf(pick).resultCode)
        shadowOf(activity).receiveResult(pickIntent, 14, shadowOf(pick).resultIntent)
        idle()
        // Cara takes Bob's place and his slot, keeping his photo position.
        assertEquals(listOf("Anna", "Cara"), AppConstants.contacts.map { it.name })
        assertEquals("Cara", text(row(list, 1), R.id.tvName))

        row(list, 0).findViewById<View>(R.id.imPhoto).performClick()
        assertEquals(EditImageActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        // Tapping a photo puts that same photo first in recentPhotos for the editor.
        assertEquals(AppConstants.photos[0], AppConstants.recentPhotos[0])
    }

    @Test
    fun aPhotoThatCantBeReadIsTakenOffItsContact() {
        addContact("Anna", "111"); addContact("Bob", "222")
        AppConstants.contacts.addAll(app.loadContacts())
        val good = addImage("Camera", Color.RED, 100)
        // The unreadable file is the newest, so it takes grid row 0 ahead of the good photo.
        addImage("Camera", 200, null)
        val activity = openPicker()
        val grid = activity.findViewById<RecyclerView>(R.id.rvPhoto)
        // Anna gets the unreadable photo and Bob the good one.
        row(grid, 0).performClick(); idle()
        row(grid, 1).performClick(); idle()
        activity.findViewById<View>(R.id.tvDone).performClick(); idle()
        val strip = activity.findViewById<RecyclerView>(R.id.rvContact).adapter as ContactSelectAdapter
        // Done drops the unreadable photo from Anna's slot, keeps Bob's, and opens no next screen.
        assertEquals(listOf("", good), strip.allPhotoForContact)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // Row 1 is the good photo, now placed in Anna's empty slot.
        row(grid, 1).performClick(); idle()
        activity.findViewById<View>(R.id.tvDone).performClick(); idle()
        assertEquals(listOf(good, good), AppConstants.photos.map { it.path })
        assertEquals(PreviewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCameraPhotoShowsUprightAndCropsTheRegionShown() {
        addContact("Anna", "111")
        AppConstants.contacts.addAll(app.loadContacts())
        // 80 × 60 pixels, red in columns 0–40 and blue in columns 40–80, saved as JPEG.
        val photo = addImage("Camera", 100, stripes(80, 60, Color.RED, Color.BLUE), "100.jpg")
        // Writes the EXIF orientation into the JPEG without touching its pixels.
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}"); saveAttributes() }
        val picker = openPicker()
        row(picker.findViewById(R.id.rvPhoto), 0).performClick(); idle()
        picker.findViewById<View>(R.id.tvDone).performClick(); idle()
        // Turned a quarter to the right as its EXIF says, the red left half stands on top.
        val upright = AppConstants.photos[0].bitmap
        // Rotation swaps the sides, so 80 × 60 becomes 60 × 80.
        assertEquals(60 to 80, upright.width to upright.height)
        // Sampling column 30 at y 10 and y 70 lands in the top red half and the bottom blue half.
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(10, 70).map { plain(upright.getPixel(30, it)) })

        val cropped = editPhoto(Robolectric.buildActivity(PreviewActivity::class.java).setup().get(), 0)
        // The editor's default crop is the centred square, 60 × 60 taken from rows 10–70. Red rows
        // 0–40 become rows 0–30 of the crop, so y 10 is red and y 50 is blue.
        assertEquals(60 to 60, cropped.width to cropped.height)
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(10, 50).map { plain(cropped.getPixel(30, it)) })
    }

    @Test
    fun editingAPhotoAgainSavesWhatTheEditorShows() {
        addContact("Anna", "111")
        AppConstants.contacts.addAll(app.loadContacts())
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        // 300 × 200 pixels with four stripes 75 wide, saved as lossless PNG, so pixels are
        // compared exactly below.
        val photo = addImage("Camera", 100, stripes(300, 200, *colors.toIntArray()))
        AppConstants.photos.add(PhotoModel(photo, BitmapFactory.decodeFile(photo)))
        val preview = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        // The middle square of the photo, each time: its four stripes at the same places.
        repeat(2) {
            val cropped = editPhoto(preview, 0)
            // The centred 200 × 200 square starts at x 50. Red spans 0–25, green 25–100, blue
            // 100–175 and yellow 175–200, so x 10, 30, 170 and 190 hit each colour in turn.
            assertEquals(colors, listOf(10, 30, 170, 190).map { cropped.getPixel(it, 100) })
        }
    }

    @Test
    fun save() {
        addContact("Anna", "111"); addContact("Bob", "222")
        withPhotos()
        // Raw contact ids from the provider, used to find each contact's saved photo file.
        val ids = AppConstants.contacts.map { it.id }
        val activity = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvSave).performClick()
        val colors = ids.map { id ->
            val uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id.toLong()), "display_photo")
            // openAssetFileDescriptor reaches the provider's openFile, which opens the mapped
            // cache file; pixel (15, 15) is the centre of a 30 × 30 photo.
            app.contentResolver.openAssetFileDescriptor(uri, "r")!!.createInputStream().use { BitmapFactory.decodeStream(it).getPixel(15, 15) }
        }
        assertEquals(listOf(Color.RED, Color.BLUE), colors.map { plain(it) })
        // A successful save clears the flow's shared lists.
        assertTrue(AppConstants.contacts.isEmpty() && AppConstants.photos.isEmpty())
        // Back to the MainActivity the flow began from, closing the screens above it.
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun aPhotoThatCantBeWrittenIsReported() {
        addContact("Anna", "111"); addContact("Bob", "222")
        withPhotos()
        // Bob's photo entry can't be opened for writing.
        File(app.cacheDir, "_raw_contacts_${AppConstants.contacts[1].id}_display_photo").mkdirs()
        // With a directory where Bob's photo file should be, opening it for writing fails during
        // save.
        Robolectric.buildActivity(PreviewActivity::class.java).setup().get().findViewById<View>(R.id.tvSave).performClick()
        // The failure is reported with the general error toast.
        assertEquals(app.getString(R.string.unknown_error_occurred), ShadowToast.getTextOfLatestToast())
    }
}
