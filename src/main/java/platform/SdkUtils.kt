/*
 * Android version checks; support for creating documents is tied to the same Android 10 cutoff.
 */
package platform

import android.os.Build

object SdkUtils {
    /** From Android 10 apps write shared storage through the Storage Access Framework. */
    fun hasScopedStorage() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun supportsCreateDocument() = hasScopedStorage()
}
