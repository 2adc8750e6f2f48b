/*
 * View visibility shortcuts, plus toasts that may be requested from any thread.
 */
package app.contactphoto

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * true gives GONE, false gives VISIBLE.
 */
fun View.hideIf(hide: Boolean) = if (hide) hide() else show()

fun Context.showToast(message: String, length: Int = Toast.LENGTH_SHORT) {
    // When isMainThread() is false, the toast is posted to the main looper, where toasts are made
    // and shown.
    if (isMainThread()) Toast.makeText(this, message, length).show()
    else Handler(Looper.getMainLooper()).post { Toast.makeText(this, message, length).show() }
}

fun Context.showToast(messageId: Int, length: Int = Toast.LENGTH_SHORT) = showToast(getString(messageId), length)

fun Context.showErrorToast(exception: Exception) = showToast(exception.toString(), Toast.LENGTH_LONG)
