/*
 * loadContacts returns without a result. The list arrives only through a Handler posted to the
 * main looper, and the context stays referenced until the background work ends.
 */
package ga

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.contactphoto.loadContacts
import app.contactphoto.runOffMainThread
import com.obvenor.contactwallpaper.model.ContactData

/**
 * Reads the device contacts (name, numbers, photo URI) off the main thread and hands them to the
 * callback on the main thread.
 */
class ContactLoader(private val context: Context) {

    fun loadContacts(callback: (ArrayList<ContactData>) -> Unit) {
        runOffMainThread {
            val contacts = context.loadContacts()
            Handler(Looper.getMainLooper()).post { callback(contacts) }
        }
    }
}
