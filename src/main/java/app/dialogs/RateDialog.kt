/*
 * Bottom-sheet rating dialog that routes users by the stars they pick: four or more leads to an
 * in-app review or the store page, and fewer opens an email chooser for feedback. A stored flag
 * chooses between the in-app review flow and the store page, and the review callbacks update that
 * flag. The in-app path is asynchronous, so dismissal waits for its result; every other path
 * dismisses at once. Non-purchasers also get a banner ad.
 */
package app.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import app.activity.BaseActivity
import app.common.AppConstants
import app.common.PrefsStore
import app.contactphoto.isPurchased
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.obvenor.contactwallpaper.R
class RateDialog(private val activity: BaseActivity) : Dialog(activity, R.style.dialog_bottom_sheet_full) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate_app)

        bindClickListeners()
        setupBottomSheet()
        if (!activity.isPurchased()) {
            // The banner container and its inner frame are passed to AdManager under the tag
            // DialogRate; purchasers get the banner frame hidden instead.
            AdManager(activity, activity.lifecycle, "DialogRate").initBannerOther(findViewById(R.id.bannerRate), findViewById<OneBannerContainer>(R.id.bannerRate).frameContainer)
        } else {
            findViewById<FrameLayout>(R.id.flBannerRate).visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.tvSubmitRate).setOnClickListener { onRateClick() }
        findViewById<AppCompatRatingBar>(R.id.ratingBar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            onRatingChanged(ratingBar, rating, fromUser)
        }
    }

    private fun onRateClick() {
        // Example: 3.5 stars goes to feedback, while 4.0 takes the review branch.
        if (findViewById<AppCompatRatingBar>(R.id.ratingBar).rating >= 4f) {
            // When this flag is true, the in-app flow is skipped and the store page opens
            // directly.
            if (PrefsStore.getInstance().isShowedInAppReview()) {
                try {
                    // The store app URI is tried first, falling back to the web listing when no
                    // activity handles it.
                    activity.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=${activity.packageName}")
                    ))
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
                    ))
                }
                dismiss()
            } else {
                val manager: ReviewManager =
                    ReviewManagerFactory.create(activity)
                // No dismiss here: the dialog stays up until onReviewFlowResult or
                // onReviewFlowComplete dismisses it.
                val request: Task<ReviewInfo> = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    onReviewFlowResult(manager, task)
                }
            }
        } else {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:developer@company.example")
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_feedback)))
            dismiss()
        }
    }

    private fun onReviewFlowResult(manager: ReviewManager, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            val reviewInfo = task.result
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { flowTask ->
                onReviewFlowComplete(flowTask)
            }
        } else {
            // On a failed request, the flag is cleared and the store page is opened, the same
            // fallback as the flagged branch.
            PrefsStore.getInstance().setShowedInAppReview(false)
            try {
                activity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${activity.packageName}")
                ))
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
                ))
            }
            dismiss()
        }
    }

    private fun onReviewFlowComplete(result: Task<*>) {
        // Complete listeners fire only after the task finishes, so isComplete is true here and the
        // flag is set, which sends later high ratings straight to the store page.
        PrefsStore.getInstance().setShowedInAppReview(result.isComplete)
        dismiss()
    }

    private fun onRatingChanged(ratingBar: RatingBar, rate: Float, fromUser: Boolean) {
        // The icon index is the rating truncated toward zero, so 2.5 stars shows ratingIcons[2].
        // The icon is set from the raw value before the clamp below raises any rating under 1 to
        // 1.
        findViewById<ImageView>(R.id.imgRateIcon).setImageResource(AppConstants.ratingIcons[rate.toInt()])
        if (rate < 1) {
            ratingBar.rating = 1f
        }
    }

    private fun setupBottomSheet() {
        // Anchors the window to the bottom at full width; the edited attributes are assigned back
        // so that they take effect.
        window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }?.also { window?.attributes = it }

        setOnShowListener { onSheetShown(it) }
    }

    private fun onSheetShown(di: DialogInterface) {
        // Runs on show. The !! throws if parentRate_dialog is missing, and skipCollapsed with
        // isHideable makes a downward swipe hide the sheet, which the callback turns into
        // dismiss().
        val bottomSheet = findViewById<View>(R.id.parentRate_dialog)!!
        BottomSheetBehavior.from(bottomSheet).apply {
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
