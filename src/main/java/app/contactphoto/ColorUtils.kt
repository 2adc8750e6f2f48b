package app.contactphoto

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import app.common.AppConstants

// Returns either white or the app's unselected color, depending on which is more readable on top of the given color
fun Int.contrastingTextColor(): Int {
    val threshold: Int = 149
    // The weights add up to 1000, so brightness stays within 0–255. Pure red gives 76, which is
    // below 149, so the text is white.
    val brightness = (Color.red(this) * 299 + Color.green(this) * 587 + Color.blue(this) * 114) / 1000
    return if (brightness >= threshold && this != Color.BLACK) AppConstants.unselectedColor else Color.WHITE
}

/**
 * Converts dp to px using system display metrics.
 */
fun Int.toPx() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    this.toFloat(), Resources.getSystem().displayMetrics).toInt()
