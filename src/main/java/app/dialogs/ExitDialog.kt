/*
 * Exit confirmation that, depending on a config flag read in showOrFinish, is either shown or
 * skipped so the host activity finishes at once. For non-purchasers, onCreate reads a second
 * config value to pick which native ad container to fill. The exit button dismisses the dialog and
 * then finishes the activity after a short delay.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.core.adslib.sdk.viewcustom.OneNativeContainer
import com.obvenor.contactwallpaper.R
import app.contactphoto.isPurchased
class ExitDialog(private val activity: AppCompatActivity) : Dialog(activity, R.style.dialog_full) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_exitads)
        // Back presses and outside taps cannot close it; only the two buttons dismiss.
        setCancelable(false)

        if (!activity.isPurchased()) {
            // 0 hides both ad frames; 1 fills the alternate container and hides the default one;
            // any other value fills the default and hides the alternate.
            when (AdsTestUtils.getConfigDialogExit(activity)) {
                0 -> {
                    findViewById<FrameLayout>(R.id.flNativeExit).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.flNativeExitSecondary).visibility = View.GONE
                }
                1 -> {
                    AdManager(activity, activity.lifecycle, "ExitApp").initNativeExitHome(findViewById<OneNativeContainer>(R.id.nativeExitAlternate), R.layout.layout_adsnative_google_small)
                    findViewById<OneNativeContainer>(R.id.nativeExitAlternate).visibility = View.VISIBLE
                    findViewById<OneNativeContainer>(R.id.nativeExitDefault).visibility = View.GONE
                }
                else -> {
                    AdManager(activity, activity.lifecycle, "ExitApp").initNativeExitHome(findViewById<OneNativeContainer>(R.id.nativeExitDefault), R.layout.layout_adsnative_google_small)
                    findViewById<OneNativeContainer>(R.id.nativeExitDefault).visibility = View.VISIBLE
                    findViewById<OneNativeContainer>(R.id.nativeExitAlternate).visibility = View.GONE
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.flNativeExit).visibility = View.GONE
            findViewById<FrameLayout>(R.id.flNativeExitSecondary).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvExit).setOnClickListener { onExitClick() }
        findViewById<TextView>(R.id.tvExitCancel).setOnClickListener { onCancelClick() }
    }

    private fun onExitClick() {
        // The dialog is dismissed at once and the activity finished 300 ms later through a post on
        // the main looper.
        dismiss()
        Handler(Looper.getMainLooper()).postDelayed({
            finishHostActivity()
        }, 300L)
    }

    /**
     * When the flag is off, the dialog is never shown and the activity finishes immediately. Any
     * exception, such as show() failing because the window is gone, is printed and swallowed, so
     * the activity keeps running.
     */
    fun showOrFinish() {
        try {
            if (AdsTestUtils.getIs_show_exit_dlg(activity)) {
                show()
            } else {
                activity.finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun finishHostActivity() {
        activity.finish()
    }

    private fun onCancelClick() {
        dismiss()
    }
}
