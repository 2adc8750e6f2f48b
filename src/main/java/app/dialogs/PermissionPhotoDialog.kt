/*
 * Same flow as the contact prompt but using dialog_permission_photo: closing just dismisses, and
 * allowing invokes the supplied callback before dismissing. setCancelable(false) ensures that only
 * these two controls can close it.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.obvenor.contactwallpaper.R
class PermissionPhotoDialog(
    private val context: Context,
    private val callback: () -> Unit
) : Dialog(context, R.style.dialog_full) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.dialog_permission_photo)

        findViewById<ImageView>(R.id.imgClose).setOnClickListener { onCloseClick() }
        findViewById<TextView>(R.id.tvAllow).setOnClickListener { onAllowClick() }
    }

    private fun onCloseClick() {
        dismiss()
    }

    private fun onAllowClick() {
        callback()
        dismiss()
    }
}
