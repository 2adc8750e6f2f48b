/*
 * Shows a bottom-anchored discard confirmation with cancel and confirm buttons, plus a native ad
 * slot for users who have not purchased. onCreate inflates the layout, sizes the window and wires
 * the buttons, while the sheet behaviour is configured later, in the show listener. Confirm calls
 * the caller's listener before dismissing; cancel and a swipe-away just dismiss.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.contactphoto.show
import app.contactphoto.isPurchased
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneNativeContainer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvenor.contactwallpaper.R
class DiscardDialog(
    private val activity: FragmentActivity,
    private val listener: DiscardDialogListener
) : Dialog(activity, R.style.dialog_bottom_sheet_full) {

    /**
     * Single-method interface so callers can pass a lambda; it fires only from the confirm button,
     * never on cancel or swipe.
     */
    fun interface DiscardDialogListener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_discard)

        // The attributes object is edited in place and then assigned back, because window
        // attribute changes take effect on assignment; with no window nothing happens.
        window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }?.also { window?.attributes = it }

        findViewById<TextView>(R.id.tvDiscardCancel).setOnClickListener { onDismissClick() }
        findViewById<TextView>(R.id.tvDiscardConfirm).setOnClickListener { onConfirmClick() }

        setOnShowListener { onShowSetupSheet(it) }

        // Purchasers get no ad: the frame ends up GONE because the visibility assignment runs
        // after show().
        if (!activity.isPurchased()) {
            AdManager(activity, activity.lifecycle, "Discard").initNativeBottomHome(findViewById<OneNativeContainer>(R.id.nativeAdsDiscard), R.layout.layout_adsnative_google_small)
        } else {
            findViewById<FrameLayout>(R.id.flNativeAdsDiscard).show()
            findViewById<FrameLayout>(R.id.flNativeAdsDiscard).visibility = View.GONE
        }
    }

    private fun onDismissClick() {
        dismiss()
    }

    private fun onConfirmClick() {
        // The listener runs while the dialog is still showing, and dismissal follows.
        listener.onConfirm()
        dismiss()
    }

    private fun onShowSetupSheet(di: DialogInterface) {
        // The !! throws if the layout lacks this id, and from() throws unless the view's layout
        // params carry a BottomSheetBehavior.
        val bottomSheet = findViewById<View>(R.id.linearParent)!!
        BottomSheetBehavior.from(bottomSheet).apply {
            // With skipCollapsed and isHideable both set, a downward swipe goes straight to
            // STATE_HIDDEN, which the callback below turns into dismiss().
            skipCollapsed = true
            isFitToContents = false
            isHideable = true
            state = BottomSheetBehavior.STATE_EXPANDED
            // Close the dialog once the sheet has been swiped away
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // No-op
                }
            })
        }
    }
}
