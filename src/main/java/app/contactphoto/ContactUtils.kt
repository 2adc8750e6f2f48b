/*
 * Context helpers for the contact photo flow: reading phone contacts, building avatar bitmaps,
 * writing a photo back to a raw contact, cache files, cursor iteration, permission and purchase
 * checks, and ad display. Contacts from loadContacts carry the raw contact id that
 * writeContactPhoto later turns into a display_photo URI. Files go under the app cache: photos in
 * my_cache with a timestamped name, and the vCard copy in contacts. Ads are shown only when
 * isInAppPurchase is false; otherwise the banner is hidden and the popup callback runs at once.
 */
package app.contactphoto

import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.OnAdsPopupListener
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.ContactData
import app.common.AppConstants
import app.common.PrefsStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun Context.loadContacts(): ArrayList<ContactData> {
    val contacts = ArrayList<ContactData>()
    // Keyed by raw contact id, so each phone row of the same contact adds its number to one entry.
    // For example, two rows with id 5 and numbers A and B give one contact with [A, B], keeping
    // the first row's name and photo.
    val map = HashMap<String, ContactData>()

    // The query result is asserted non-null, so a null cursor throws here.
    val cursor = contentResolver.query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null
    )!!

    if (cursor.count > 0) {
        while (cursor.moveToNext()) {
            val id = cursor.getStringValue(ContactsContract.CommonDataKinds.Phone.NAME_RAW_CONTACT_ID)
            val name = cursor.getStringValue(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val number = cursor.getStringValue(ContactsContract.CommonDataKinds.Phone.NUMBER)
            // A missing photo becomes an empty string rather than null.
            val photo = cursor.getStringValue(ContactsContract.CommonDataKinds.Phone.PHOTO_URI) ?: ""

            if (map[id] == null) {
                val numbers = arrayListOf<String>()
                numbers.add(number)
                map[id] = ContactData(id, name, numbers, photo)
            } else {
                map[id]!!.number.add(number)
            }
        }
    }
    cursor.close()

    for (contact in map.values) contacts.add(contact)
    if (contacts.size > 1) {
        // compareValues puts null names before all others, and the ordering of strings is
        // case-sensitive.
        contacts.sortWith(Comparator { o1: ContactData, o2: ContactData ->
            compareValues(o1.name, o2.name)
        })
    }
    return contacts
}

fun Context.createPhotoCacheFile(): File {
    val cacheDir = File(cacheDir, "my_cache")
    if (!cacheDir.exists())
        cacheDir.mkdirs()

    // The millisecond timestamp gives each call its own name, and createNewFile leaves any
    // existing file of that name in place.
    val outputFile = File(cacheDir, "Photo_" + System.currentTimeMillis() + ".jpg")
    outputFile.createNewFile()

    return outputFile
}

fun Context.createInitialsAvatar(name: String): Bitmap {
    val initial = name.initials()
    // The avatar is a square of dimen_5xl pixels holding a filled circle with up to two initials
    // in its middle.
    val size = resources.getDimension(R.dimen.dimen_5xl).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val view = TextView(this)
    view.layout(0, 0, size, size)

    val circlePaint = Paint().apply {
        // The color is picked from the name's hash, so the same name gets the same color. For
        // example, a hash of -7 with 5 colors gives index 7 % 5 = 2.
        color = AppConstants.colorValues[Math.abs(name.hashCode()) % AppConstants.colorValues.size].toInt()
        isAntiAlias = true
    }

    val measureHalf = size / 2f

    val textPaint = Paint().apply {
        color = circlePaint.color.contrastingTextColor()
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        // The text height is half the avatar size.
        textSize = measureHalf
        style = Paint.Style.FILL
    }

    canvas.drawCircle(measureHalf, measureHalf, measureHalf, circlePaint)

    val xPos = (canvas.width / 2f)
    // The baseline is shifted so the glyphs sit centered vertically. Ascent is negative, so with
    // ascent -40 and descent 10 the baseline lands 15 below the center.
    val yPos = (canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2)

    canvas.drawText(initial, xPos, yPos, textPaint)
    view.draw(canvas)

    return bitmap
}

fun Context.getContactsFile(filename: String = "contacts.vcf"): File? {
    val cacheDir = File(cacheDir, "contacts")

    if (!cacheDir.exists()) {
        // mkdir creates only this one level under the cache directory. On failure the caller gets
        // null after a toast.
        if (!cacheDir.mkdir()) {
            showToast(R.string.unknown_error_occurred)
            return null
        }
    }

    return File(cacheDir, filename)
}

/**
 * The callback runs once per row. A null or empty cursor means no calls. Errors are printed, and
 * shown in a toast when showErrors is set. The cursor is closed by use.
 */
fun Context.queryCursor(
    uri: Uri,
    projection: Array<String>,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    showErrors: Boolean = false,
    callback: (cursor: Cursor) -> Unit
) {
    try {
        val cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)

        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    callback(cursor)
                } while (cursor.moveToNext())
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        if (showErrors) showErrorToast(e)
    }
}

fun Context.showBanner(
    adManager: AdManager?,
    bannerView: OneBannerContainer,
    isCollapsible: Boolean,
    isTopCollapsible: Boolean
) {
    // Purchased users get the banner container hidden and no ad request. A null adManager loads
    // nothing either way.
    if (!AdsTestUtils.isInAppPurchase(this)) {
        if (isCollapsible) {
            adManager?.initBannerCollapsible(bannerView.frameContainer, isTopCollapsible)
        } else {
            adManager?.initBannerOther(bannerView, bannerView.frameContainer)
        }
    } else {
        bannerView.frameContainer.hide()
    }
}

fun Context.showPopupAd(
    adManager: AdManager,
    reloadPopupAds: Boolean,
    callback: () -> Unit
) {
    // Purchased users continue at once. Otherwise the callback waits for the ad to close, and a
    // reload is requested only when reloadPopupAds is set.
    if (isPurchased()) {
        callback()
    } else {
        adManager.showPopInAppPreviewBack(object : OnAdsPopupListener {
            override fun onReloadPopupAds() {
                if (reloadPopupAds)
                    adManager.reloadAds()
            }

            override fun onAdsClose() {
                callback()
            }

            override fun onAdOpened() {
                // not needed
            }
        })
    }
}

fun Context.writeContactPhoto(bitmap: Bitmap, contact: ContactData) {
    // contact.id must parse as a Long. This parse sits outside the try, so a bad id throws to the
    // caller.
    val uri = Uri.withAppendedPath(
        ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contact.id.toLong()),
        "display_photo"
    )

    try {
        val jpegBytes = bitmap.toJpegBytes()
        // The descriptor is opened rw on the raw contact's display_photo, and a null descriptor
        // means nothing is written. Only IOException is turned into a toast.
        val fd = contentResolver.openAssetFileDescriptor(uri, "rw")
        fd?.use {
            val os: FileOutputStream = fd.createOutputStream()
            os.use { os.write(jpegBytes) }
        }
    } catch (e: IOException) {
        showToast(R.string.unknown_error_occurred)
    }
}

fun runOffMainThread(callback: () -> Unit) {
    // From the main thread the work goes to a new plain thread; from any other thread it runs
    // synchronously on the caller.
    if (isMainThread()) {
        Thread(Runnable {
            callback()
        }).start()
    } else {
        callback()
    }
}

fun isMainThread(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
}

fun Context.hasAnyPermission(permissions: Array<String>): Boolean {
    var hasAny = false
    // True when at least one of the permissions is granted
    for (permission in permissions)
        // || stops calling isPermissionGranted after the first grant, and an empty array gives
        // false.
        hasAny = hasAny || isPermissionGranted(permission)
    return hasAny
}

fun Context.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

fun Context.getFileUri(file: File): Uri {
    // The authority must match a FileProvider declared for the app, or getUriForFile throws.
    return FileProvider.getUriForFile(
        this,
        "com.obvenor.contactwallpaper.fileprovider", file
    )
}

val Context.config get() = PrefsStore.getInstance()

fun Context.isPurchased() = AdsTestUtils.isInAppPurchase(this)

/** The first letters of the first two words, upper case; empty for a blank name. */
fun String.initials() = trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
    .joinToString("") { it.first().uppercase() }
