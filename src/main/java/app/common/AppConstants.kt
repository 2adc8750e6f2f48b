/*
 * Holds app-wide lookup arrays of resource IDs and shared mutable lists in one singleton object,
 * so every caller sees the same instances. The resource arrays are plain tables that callers read
 * by position. The ArrayList fields live for the whole process and are not synchronized, so
 * whatever one caller adds or clears is what every other reader sees.
 */
package app.common

import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.AlbumPhotoModel
import com.obvenor.contactwallpaper.model.ContactData
import com.obvenor.contactwallpaper.model.PhotoModel

object AppConstants {
    /**
     * Ten entries read by position, so a caller's index must stay within 0..9 or the read throws
     * ArrayIndexOutOfBoundsException.
     */
    val adsLayouts = arrayOf(
        R.layout.layout_adsnative_google_high_style_1,
        R.layout.layout_adsnative_google_high_style_1,
        R.layout.layout_adsnative_google_high_style_2,
        R.layout.layout_adsnative_google_high_style_3,
        R.layout.layout_adsnative_google_high_style_4,
        R.layout.layout_adsnative_google_high_style_5,
        R.layout.layout_adsnative_google_high_style_6,
        R.layout.layout_adsnative_google_high_style_7,
        R.layout.layout_adsnative_google_high_style_7,
        R.layout.layout_adsnative_google_high_style_1
    )

    /**
     * Also ten entries, the same length as adsLayouts, so any index valid for one array is valid
     * for the other.
     */
    val bgDoneDrawables = arrayOf(
        R.drawable.bg_done_language_none,
        R.drawable.bg_done_language_none,
        R.drawable.bg_done_language_fill,
        R.drawable.bg_done_language_stroke,
        R.drawable.bg_done_language_fill,
        R.drawable.bg_done_language_fill,
        R.drawable.bg_done_language_none,
        R.drawable.bg_done_language_none,
        R.drawable.bg_done_language_none,
        R.drawable.bg_done_language_none
    )

    /**
     * Every value here lies in 0..9, so each one is a valid position in both ten-entry arrays
     * above.
     */
    val pickedIndices = arrayOf(0, 1, 6, 7, 8, 9)
    /**
     * Shared mutable list: items added here stay for the life of the process until some caller
     * clears them.
     */
    val albumPhotos = ArrayList<AlbumPhotoModel>()
    val unselectedColor = -13421773
    /**
     * Matches runs of one or more characters in the Unicode Combining Diacritical Marks block.
     * Deleting the matches removes marks stored as separate combining characters, but a
     * precomposed letter such as é is left unchanged unless the text is decomposed first.
     */
    val diacriticsRegex = Regex("\\p{InCombiningDiacriticalMarks}+")
    /**
     * Raw permission strings, kept in an array so they can be passed in a single runtime
     * permission request.
     */
    val contactPermissions =
        arrayOf("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")
    /**
     * Stored as Long because every value is above Int.MAX_VALUE. All of them are below 2^32, so
     * toInt() keeps their low 32 bits as a negative Int.
     */
    val colorValues =
        arrayListOf<Long>(3436392239, 3435272283, 3424220882, 3422718161, 3422590887, 3422583147, 3426258492, 3429408568, 3438640128, 3437644313)
    val contacts = ArrayList<ContactData>()
    val photos = ArrayList<PhotoModel>()
    val recentPhotos = ArrayList<PhotoModel>()
    /**
     * Twenty entries read by position, so valid indexes are 0..19.
     */
    val flagIcons = arrayOf(
        R.drawable.ic_flag_en,
        R.drawable.ic_flag_de,
        R.drawable.ic_flag_es,
        R.drawable.ic_flag_fr,
        R.drawable.ic_flag_in,
        R.drawable.ic_flag_id,
        R.drawable.ic_flag_it,
        R.drawable.ic_flag_jp,
        R.drawable.ic_flag_kr,
        R.drawable.ic_flag_nl,
        R.drawable.ic_flag_pt,
        R.drawable.ic_flag_ru,
        R.drawable.ic_flag_sv,
        R.drawable.ic_flag_tr,
        R.drawable.ic_flag_uz,
        R.drawable.ic_flag_vi,
        R.drawable.ic_flag_zh,
        R.drawable.ic_flag_zh,
        R.drawable.ic_flag_hk,
        R.drawable.ic_flag_tw,
    )
    /**
     * Six entries at positions 0..5: an index of 1 through 5 gives rate1 through rate5, and index
     * 0 also gives rate1.
     */
    val ratingIcons = arrayOf(
        R.drawable.rate1,
        R.drawable.rate1,
        R.drawable.rate2,
        R.drawable.rate3,
        R.drawable.rate4,
        R.drawable.rate5
    )
}
