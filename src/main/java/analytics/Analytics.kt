/*
 * Logs a named screen event to Firebase; FirebaseTracking replaces disallowed characters and cuts
 * the name to 40.
 */
package analytics

import com.core.adslib.sdk.FirebaseTracking
import com.obvenor.contactwallpaper.BaseApplication

/** Screen events, logged through the ads library's Firebase tracking with the application context. */
object Analytics {
    fun logEvent(name: String) {
        FirebaseTracking.logEventFirebase(BaseApplication.getContext(), name)
    }
}
