/*
 * Lets the user crop, rotate and flip the first recent photo, then writes the edited result back
 * into AppConstants.recentPhotos[0]. initViews sets up ads and the discard dialog. initData builds
 * a CropImageView inside cropContainer, wires the rotation scroller and reset listeners, and
 * applies the initial ratio, which runs BlurTask to fill the crop region's background with a
 * blurred image. Scroller changes rotate the image by the difference between successive values,
 * and the reset animation detaches those listeners while it moves the scroller back to zero. Done
 * collects the crop state off the main thread, decodes the crop region from the photo's file,
 * stores it and finishes with result code 1142 once the popup ad is dismissed.
 */
package com.obvenor.contactwallpaper.activity

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.activity.BaseActivity
import com.core.adslib.sdk.AdManager
import com.core.adslib.sdk.viewcustom.OneBannerContainer
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.photoedit.crop.ValueScrollerView
import app.common.AppConstants
import app.common.ColorPalette
import app.crop.CropImageView
import app.crop.CropState
import app.crop.ImageCrop
import app.crop.ResetAnimator
import app.dialogs.DiscardDialog
import java.text.DecimalFormat
import app.contactphoto.applyBlur
import app.contactphoto.toPx
import app.contactphoto.runOffMainThread
import app.contactphoto.showBanner
import app.contactphoto.showErrorToast
import app.contactphoto.showPopupAd

/**
 * The activity is the listener for its own rotation scroller, the crop view's covering-mode
 * changes, the reset animation and the discard dialog, so all of those callbacks land in this
 * class.
 */
class EditImageActivity : BaseActivity(), ValueScrollerView.ValueListener,
    CropImageView.CropRectCoveringModeListener, ResetAnimator.ResetAnimationListener,
    DiscardDialog.DiscardDialogListener {
    private val defaultCropRatio = 1f
    private var currentBitmap: Bitmap? = null
    private lateinit var imageCropView: CropImageView
    /**
     * Kept so that a new rotate press or onDestroy can end a rotation that is still running.
     */
    private var rotationAnimator: ValueAnimator? = null
    /**
     * Last angle the rotation animator reported, so each frame rotates the image only by the
     * change since the previous frame.
     */
    private var rotationBase = 0f
    /**
     * Scroller value captured when Reset is pressed; onAnimationUpdate interpolates from it down
     * to 0.
     */
    private var scrollStartValue = 0f
    private var angleFormat: DecimalFormat? = null
    /**
     * Only the latest task is kept; applyCropRatio and startBlurTask cancel the previous one
     * first.
     */
    private var blurTask: BlurTask? = null
    /**
     * BlurTask passes a quarter of this to cropSquare; for example, a 1200 px wide photo gives
     * 300.
     */
    private var imageWidth = 0
    /**
     * Starts as RATIO_NOT_SET, so the first applyCropRatio call in initData starts a blur
     * task.
     */
    private var selectedRatioId = RATIO_NOT_SET
    private var discardDialog: DiscardDialog? = null
    private lateinit var adManager: AdManager
    private var cropRect = Rect()

    companion object {
        // RATIO_NOT_SET and RATIO_FREE both make applyCropRatio start a blur task; any other id is
        // resolved as a palette color.
        private const val RATIO_NOT_SET = -2
        private const val RATIO_FREE = -1
    }

    /* -------------------------------------------------- */
    /* LAYOUT / SETUP */
    /* -------------------------------------------------- */

    override fun getLayoutId() = R.layout.activity_edit_image

    override fun initViews() {
        // The manager is tied to the activity lifecycle, and the Done handler later passes it to
        // showPopupAd.
        adManager = AdManager(this, lifecycle, "EditImage")
        adManager.initPopupInApp(null)
        showBanner(adManager, getView<OneBannerContainer>(R.id.viewBanner)!!, true, false)
        // Built once here and reused by onBackPressed.
        discardDialog = DiscardDialog(this, this).apply { this.create() }
    }

    override fun getPaddedView(): ViewGroup? = getView<LinearLayout>(R.id.layoutContent)

    override fun initData() {

        val originalBitmap =
            AppConstants.recentPhotos[0].bitmap

        val squareBitmap = ImageCrop.cropSquare(originalBitmap, 30.toPx())

        if (squareBitmap !== originalBitmap) {
            squareBitmap.recycle()
        }

        setCurrentBitmap(originalBitmap)
        angleFormat = DecimalFormat("#.#")
        imageWidth = originalBitmap.width

        // Clears any dimension ratio on cropContainer, so its size comes from its other
        // constraints.
        ConstraintSet().apply {
            clone(getView<ConstraintLayout>(R.id.rootLayout))
            setDimensionRatio(getView<FrameLayout>(R.id.cropContainer)!!.id, null)
            applyTo(getView<ConstraintLayout>(R.id.rootLayout))
        }

        // The format keeps at most one decimal, so a value of 12.34 is shown as "12.3°".
        getView<TextView>(R.id.tvAngle)!!.text =
            angleFormat!!.format(
                getView<ValueScrollerView>(R.id.rotationScroller)!!.currentValue.toDouble()
            ) + "°"

        getView<ValueScrollerView>(R.id.rotationScroller)!!.setValueListener(this)

        // The crop view is created in code and then added to cropContainer.
        imageCropView = CropImageView(this).apply {
            setCropRatio(defaultCropRatio)
        }

        getView<FrameLayout>(R.id.cropContainer)!!.addView(imageCropView)

        imageCropView.cropRegionIndicatorView
            ?.activeRegionGridLineWidth = 1.toPx().toFloat()
        imageCropView.cropRegionIndicatorView
            ?.inactiveRegionColor = Color.BLACK

        imageCropView.setImage(currentBitmap)
        imageCropView.resetManager?.setListener(this)
        imageCropView.setCropRectCoveringModeChangeListener(this)

        // Kept hidden until the posted action runs after the view has been attached, and only then
        // shown.
        imageCropView.visibility = View.INVISIBLE
        imageCropView.post { imageCropView.visibility = View.VISIBLE }

        // selectedRatioId is still RATIO_NOT_SET at this point, so this call starts the blur task.
        applyCropRatio(selectedRatioId)
    }

    /* -------------------------------------------------- */
    /* CLICK LISTENERS */
    /* -------------------------------------------------- */

    override fun initListeners() {

        // Ends any running rotation and stops the scroller's fling before reading its value, so
        // the reset animation starts from a value that does not keep moving.
        getView<TextView>(R.id.tvReset)!!.setOnClickListener {
            selectedRatioId = RATIO_NOT_SET
            cancelRotationAnimation()
            resetScrollerFling()
            scrollStartValue =
                getView<ValueScrollerView>(R.id.rotationScroller)!!.currentValue
            // The animation runs for 300 ms, and the callbacks below move the scroller from
            // scrollStartValue back to 0.
            imageCropView.startResetAnimation(300)
        }

        getView<ImageView>(R.id.ivRotate)!!
            .setOnClickListener { startRotationAnimation() }

        getView<ImageView>(R.id.ivFlip)!!
            .setOnClickListener { imageCropView.updateFlipState(300) }

        getView<ImageView>(R.id.ivBack)!!
            .setOnClickListener { onBackPressed() }

        getView<TextView>(R.id.tvDone)!!.setOnClickListener {
            // The crop and blur run in the background; UI work is posted back through
            // runOnUiThread.
            runOffMainThread {
                val state = collectCropState()

                // Takes the shorter side of the photo; a 1200x900 bitmap gives 900, which is
                // passed as both output width and height.
                val size =
                    if (AppConstants.recentPhotos[0].bitmap.width >
                        AppConstants.recentPhotos[0].bitmap.height) AppConstants.recentPhotos[0].bitmap.height else AppConstants.recentPhotos[0].bitmap.width

                try {
                    // The crop rect is in file coordinates from collectCropState and is combined
                    // with the current rotation and flip state.
                    val result = CropImageView.decodeCropRegion(
                        AppConstants.recentPhotos[0].path,
                        Rect(
                            state.cropLeft,
                            state.cropTop,
                            state.cropRight,
                            state.cropBottom
                        ),
                        state.imageRotation,
                        state.flipState,
                        blurBitmap(
                            AppConstants.recentPhotos[0].bitmap
                        ), size, size
                    )
                    // Replacing the bitmap is how the edited image reaches the rest of the app.
                    AppConstants.recentPhotos[0].bitmap = result
                    runOnUiThread {
                        showPopupAd(adManager, false) {
                            this@EditImageActivity.setResult(1142)
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure the activity stays open and no result is set.
                    showErrorToast(e)
                }
            }
        }
    }

    /* -------------------------------------------------- */
    /* ANIMATION CALLBACKS */
    /* -------------------------------------------------- */

    override fun onAnimationStart() {
        // Detaching the listener keeps the scroller updates made in onAnimationUpdate from
        // reaching onValueChanged and rotating the image a second time.
        getView<ValueScrollerView>(R.id.rotationScroller)!!.setValueListener(null)
        imageCropView.setCropRectCoveringModeChangeListener(null)
        imageCropView.setCropRegionBackgroundDrawingEnabled(false)
    }

    override fun onAnimationUpdate(progress: Float) {
        // Linear: with scrollStartValue 10 and progress 0.5, the scroller shows 5.
        val value = interpolate(scrollStartValue, 0f, progress)
        getView<ValueScrollerView>(R.id.rotationScroller)!!.currentValue = value
        getView<TextView>(R.id.tvAngle)!!.text =
            angleFormat!!.format(value.toDouble()) + "°"
    }

    override fun onAnimationEnd() {
        // Reattaches everything that onAnimationStart detached.
        getView<ValueScrollerView>(R.id.rotationScroller)!!.setValueListener(this)
        imageCropView.setCropRectCoveringModeChangeListener(this)
        imageCropView.setCropRegionBackgroundDrawingEnabled(true)
    }

    override fun onValueChanged(value: Float, old: Float) {
        // Rotates only by the change; moving from 3 to 5 rotates the image by 2 degrees.
        imageCropView.rotateImageBy(value - old)
        getView<TextView>(R.id.tvAngle)!!.text =
            angleFormat!!.format(value.toDouble()) + "°"
    }

    override fun onValueSettled(value: Float) {
        // Snaps small leftovers to zero; a settle at 0.2 sets the scroller to 0.
        if (value in -0.3f..0.3f) {
            getView<ValueScrollerView>(R.id.rotationScroller)!!.currentValue = 0f
        }
    }

    override fun onConfirm() {
        // Confirming the discard closes the screen without touching recentPhotos.
        finish()
    }

    override fun onCropRectCoveringModeChanged(cropRectCoveringMode: Int, previous: Int) {
    }

    /* -------------------------------------------------- */
    /* LIFECYCLE */
    /* -------------------------------------------------- */

    override fun onBackPressed() {
        // Reuses the dialog built in initViews. A new one is built only if initViews has not run.
        if (discardDialog != null) {
            discardDialog!!.show()
        } else {
            DiscardDialog(this, this).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            cancelRotationAnimation()
            cancelBlurTask()
            resetScrollerFling()
            imageCropView.stopAnimations()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* -------------------------------------------------- */
    /* HELPERS */
    /* -------------------------------------------------- */

    // Looks up a view by id, caching the result
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> getView(id: Int): T? {
        // Only views that were found get cached, so a missing id is looked up again on each call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the result, not here.
        return view as T?
    }

    private fun applyCropRatio(ratioId: Int) {
        cancelBlurTask()

        when (ratioId) {
            // Free and unset ratios get a blurred image background, and every other id gets a
            // solid color.
            RATIO_FREE, RATIO_NOT_SET -> startBlurTask(ratioId)
            else -> imageCropView.setCropRegionBackgroundColor(
                ColorPalette.resolveColor(ratioId, 1)
            )
        }
    }

    private fun startBlurTask(ratioId: Int) {
        cancelBlurTask()
        blurTask = BlurTask(ratioId).apply { execute() }
    }

    private fun cancelBlurTask() {
        blurTask?.let {
            // Passing false does not interrupt a running doInBackground; instead the task checks
            // isCancelled itself.
            it.cancel(false)
            blurTask = null
        }
    }

    private fun resetScrollerFling() {
        getView<ValueScrollerView>(R.id.rotationScroller)!!.scroller!!.fling(0)
    }

    /**
     * Animates from 0 to -90 over 200 ms, applying per-frame deltas; frames at -30, -75 and -90
     * rotate by -30, -45 and -15.
     */
    private fun startRotationAnimation() {
        cancelRotationAnimation()
        rotationBase = 0f

        rotationAnimator =
            ValueAnimator.ofFloat(0f, -90f).apply {
                duration = 200
                addUpdateListener { va ->
                    val value = va.animatedValue as Float
                    imageCropView.rotateImageBy(
                        value - rotationBase,
                        false
                    )
                    rotationBase = value
                }
                start()
            }
    }

    private fun cancelRotationAnimation() {
        rotationAnimator?.let {
            // end() jumps to the final value, so an interrupted rotation still completes its full
            // -90 before the next one starts.
            if (it.isRunning) it.end()
        }
    }

    private fun interpolate(
        start: Float,
        end: Float,
        progress: Float
    ) = start + (end - start) * progress

    private fun collectCropState(): CropState =
        CropState().apply {
            imageX = imageCropView.imageX
            imageY = imageCropView.imageY
            imageScale = imageCropView.imageScale
            imageRotation = imageCropView.imageRotation
            scrollerAngle =
                getView<ValueScrollerView>(R.id.rotationScroller)!!.currentValue
            flipState = imageCropView.imageFlipState
            // The !! makes a null rect from getCropRectInFile throw, which the Done handler's
            // catch reports.
            val rectInFile = imageCropView.getCropRectInFile(
                AppConstants.recentPhotos[0].path
            )!!
            cropLeft = rectInFile.left
            cropTop = rectInFile.top
            cropRight = rectInFile.right
            cropBottom = rectInFile.bottom
            lastIntentionalScale = imageCropView.lastIntentionalScale
            // Records which ratio mode is active, so a reset is stored as RATIO_NOT_SET.
            ratioId = selectedRatioId
        }

    private fun setCurrentBitmap(bitmap: Bitmap?) {
        currentBitmap = bitmap
    }

    /**
     * A null bitmap throws a NullPointerException here.
     */
    fun blurBitmap(bitmap: Bitmap?): Bitmap = bitmap!!.applyBlur()

    /* -------------------------------------------------- */
    /* INNER CLASS */
    /* -------------------------------------------------- */

    inner class BlurTask(private val ratioId: Int) :
        AsyncTask<Void, Void, Bitmap>() {

        override fun doInBackground(vararg params: Void?): Bitmap? {

            // Reads the activity's bitmap from the worker thread.
            val bitmap = currentBitmap!!
            val cropped =
                ImageCrop.cropSquare(bitmap, (imageWidth * 0.25f).toInt())

            // Stops before the blur, which is the costlier step, if the task was cancelled during
            // the crop.
            if (isCancelled) return null

            val blurred = blurBitmap(cropped)

            // Recycles the intermediate square only when it is neither the source bitmap nor the
            // returned blur, since either call may return its input.
            if (cropped !== currentBitmap && cropped !== blurred) {
                cropped.recycle()
            }

            return blurred
        }

        override fun onPostExecute(blurredBitmap: Bitmap?) {
            super.onPostExecute(blurredBitmap)

            // A cancelled or empty result leaves the current background as it is.
            if (isCancelled || blurredBitmap == null) return

            val previous =
                imageCropView.getCropRegionBackgroundImage()

            // The old background is detached before it is recycled, so the crop view never holds a
            // recycled bitmap.
            if (previous != null) {
                imageCropView.setCropRegionBackgroundImage(null)
                previous.recycle()
            }

            imageCropView.setCropRegionBackgroundImage(blurredBitmap)
        }
    }
}
