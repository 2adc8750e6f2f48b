package app.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import java.io.IOException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * View that shows an image below a crop region and lets the user move, scale, rotate and flip it.
 */
class CropImageView(context: Context?) : FrameLayout(context!!), GestureHandler.GestureCallback,
    FlingAnimator.FlingUpdateListener, FlipAnimator.FlipUpdateListener, ResetAnimator.TransformUpdateListener {
    // how image scales when adjusting bound: 1 keeps the crop region covered, 0 lets the image fit in
    private var autoScalingMode = 1

    // width / height of the crop region
    private var cropRatio = 1.0f

    // how image covers crop region: 0 fully covered, 1 not fully covered
    var cropRectCoveringMode = 0
        private set

    private var coveringModeListener: CropRectCoveringModeListener? = null

    // color displayed below crop region
    private var cropRegionBackgroundColor = 0

    private var cropRegionBackgroundDrawingEnabled = true

    // custom image displayed below crop region
    private var cropRegionBackgroundImage: Bitmap? = null

    var cropRegionIndicatorView: CropOverlayView? = null
        private set

    private lateinit var contentView: ImageLayerView

    private lateinit var flingAnimator: FlingAnimator

    private lateinit var flipManager: FlipAnimator

    private lateinit var gestureHandler: GestureHandler

    // actual image
    private var image: Bitmap? = null

    /**
     * When false, clampAndApplyMatrix leaves the matrix untouched.
     */
    private var imageAdjustingEnabled = true

    // scale the user last chose on purpose, restored when the image is adjusted
    var lastIntentionalScale = 0f

    // rotation and scale is applied using this object
    private val imageMatrix = Matrix()

    // used for quickly getting value from imageMatrix
    private val mImageMatrixValues = FloatArray(9)

    // paint for drawing the image layer
    private lateinit var paint: Paint

    var resetManager: ResetAnimator? = null
        private set

    /**
     * The value is in degrees and is applied to the canvas around the view center. rotateImageBy
     * keeps it within (-360, 360).
     */
    var imageRotation = 0f
        private set
    /**
     * These hold per-event gesture input consumed by clampAndApplyMatrix. resetScaleAndTranslation
     * restores neutral values, with a scale factor of 1.
     */
    private var scaleFactor = 0f
    private var scaleFocusX = 0f
    private var scaleFocusY = 0f
    private var translateX = 0f
    private var translateY = 0f

    init {
        initViews()
    }

    val cropRect: RectF
        get() {
            val viewWidth = width.toFloat()
            val viewHeight = height.toFloat()
            val cropRegionRatio = cropRatio
            var width: Float
            var height: Float
            // The crop ratio is fitted inside the view. Example: a 1000x800 view with ratio 1
            // gives an 800x800 region at left 100, top 0.
            if (viewWidth / viewHeight > cropRegionRatio) {
                width = cropRegionRatio * viewHeight
                height = viewHeight
            } else {
                width = viewWidth
                height = viewWidth / cropRegionRatio
            }
            val left = viewWidth / 2 - width / 2
            val top = viewHeight / 2 - height / 2
            return RectF(left, top, left + width, top + height)
        }

    val cropRectBoundsForRotation: RectF
        get() {
            val cropRect = cropRect
            val boundsMatrix = Matrix()
            // mapRect yields the axis-aligned bounds of the rotated crop region, which is the crop
            // region seen in the image's unrotated space. Example: an 800x800 crop at 45 degrees
            // gives bounds about 1131 on each side.
            boundsMatrix.setRotate(imageRotation, cropRect.centerX(), cropRect.centerY())
            boundsMatrix.mapRect(cropRect)
            return cropRect
        }

    /**
     * This method queries rectangle crop region corresponding to image.
     *
     * The current flip state of the image is already taken into account.
     *
     * @return rectangle crop region according to image left top point
     */
    val cropRectOfImage: Rect?
        get() {
            val currentImage = image ?: return null
            // Because the rotated bounds are used, at non-right angles the result is the
            // axis-aligned region containing the visible crop, which is larger than the crop
            // itself.
            val cropRegion = cropRectBoundsForRotation
            val imageWidth = currentImage.width
            val imageHeight = currentImage.height
            val imageScale = imageScale
            val imageX = imageX
            val imageY = imageY
            val scaledImageWidth = imageWidth * imageScale
            val scaledImageHeight = imageHeight * imageScale

            // convert crop region bounds to values relative to the image
            val cropRegionRotatedAndFlipped = RectF().apply {
                left = cropRegion.left - imageX
                top = cropRegion.top - imageY
                right = left + cropRegion.width()
                bottom = top + cropRegion.height()
            }

            // keep the region inside the scaled image
            val actualCropRegionRotatedAndFlipped = RectF().apply {
                left = max(cropRegionRotatedAndFlipped.left, 0f)
                top = if (cropRegionRotatedAndFlipped.top >= 0f) cropRegionRotatedAndFlipped.top else 0f
                right = if (cropRegionRotatedAndFlipped.right <= scaledImageWidth) cropRegionRotatedAndFlipped.right else scaledImageWidth
                bottom = if (cropRegionRotatedAndFlipped.bottom <= scaledImageHeight) cropRegionRotatedAndFlipped.bottom else scaledImageHeight
            }

            // convert to image pixels
            val cropRegionOfImageRotatedAndFlipped = Rect().apply {
                // Example: at scale 0.5, a region starting 100 view pixels into the image starts
                // at bitmap pixel 200.
                left = max(0, Math.round(actualCropRegionRotatedAndFlipped.left / imageScale))
                top = max(0, Math.round(actualCropRegionRotatedAndFlipped.top / imageScale))
                right = min(imageWidth, Math.round(actualCropRegionRotatedAndFlipped.right / imageScale))
                bottom = min(imageHeight, Math.round(actualCropRegionRotatedAndFlipped.bottom / imageScale))
            }
            val cropRegionRotatedOriginally = makeSquare(cropRegionOfImageRotatedAndFlipped)
            val cropRegionRotatedAndFlippedResult = Rect(cropRegionRotatedOriginally)

            // crop region is image descriptor, so use reverse flip operation
            if (imageFlipState == 1) {
                cropRegionRotatedAndFlippedResult.left = imageWidth - cropRegionRotatedOriginally.right
                cropRegionRotatedAndFlippedResult.right = imageWidth - cropRegionRotatedOriginally.left
            } else if (imageFlipState == 2) {
                cropRegionRotatedAndFlippedResult.top = imageHeight - cropRegionRotatedOriginally.bottom
                cropRegionRotatedAndFlippedResult.bottom = imageHeight - cropRegionRotatedOriginally.top
            }
            return cropRegionRotatedAndFlippedResult
        }

    /**
     * This method queries the scaling value of image when image height or width equals crop
     * region's height or width.
     *
     * Image flipping won't affect scaling value.
     *
     * @return scaling value when image height or width equals crop region's height or width.
     */
    val currentImageDefaultScale: Float
        get() {
            val currentImage = image ?: return 0f
            val cropRegion = cropRectBoundsForRotation
            val cropRegionRatio = cropRatio
            val imageRatio = currentImage.width * 1f / currentImage.height
            // When the image is wider than the crop ratio, matching heights makes it cover the
            // region. Example: a 2000x1000 image and an 800x800 region give 0.8, so the image is
            // drawn at 1600x800.
            return if (cropRegionRatio < imageRatio) cropRegion.height() / currentImage.height else cropRegion.width() / currentImage.width
        }

    /**
     * This method queries the minimum scaling value of image when currently adjusted crop region
     * fully cover image, image must be at least scaled to this value.
     *
     * Image flipping won't affect scaling value.
     *
     * @return minimum scaling value when image fits in crop region
     */
    val currentImageMinScale: Float
        get() {
            val currentImage = image ?: return 0f
            val cropRegion = cropRectBoundsForRotation
            val cropRegionRatio = 1f * cropRegion.width() / cropRegion.height()
            val imageRatio = currentImage.width * 1f / currentImage.height
            // This comparison is the opposite of the default scale's, so the image fits inside the
            // rotated bounds. The same example gives 800 / 2000 = 0.4, so 800x400.
            return if (cropRegionRatio > imageRatio) cropRegion.height() / currentImage.height else cropRegion.width() / currentImage.width
        }

    /**
     * Zoom is limited to 15 times the scale that just covers the crop region.
     */
    val currentImageMaxScale: Float
        get() = currentImageDefaultScale * 15f

    /**
     * @return rectangle inside the rotated crop region that the image edges are kept beyond
     */
    val currentImageScrollBound: RectF
        get() {
            val currentImage = image ?: return RectF()
            imageMatrix.getValues(mImageMatrixValues)
            val cropRegionBound = cropRectBoundsForRotation
            val cropRegionRatio = 1f * cropRegionBound.width() / cropRegionBound.height()
            val imageRatio = currentImage.width * 1f / currentImage.height
            var left: Float
            var top: Float
            var right: Float
            var bottom: Float

            // limitation adjusts according to image height and width
            if (cropRegionRatio > imageRatio) {
                top = cropRegionBound.top
                bottom = cropRegionBound.bottom
                val scaledImageWidth = currentImage.width * mImageMatrixValues[Matrix.MSCALE_X]
                left = cropRegionBound.centerX() - scaledImageWidth / 2
                right = left + scaledImageWidth
            } else {
                left = cropRegionBound.left
                right = cropRegionBound.right
                // The scale is uniform, so MSCALE_X applies to the height too.
                val scaledImageHeight = currentImage.height * mImageMatrixValues[Matrix.MSCALE_X]
                top = cropRegionBound.centerY() - scaledImageHeight / 2
                bottom = top + scaledImageHeight
            }
            if (left < cropRegionBound.left) {
                left = cropRegionBound.left
            }
            if (top < cropRegionBound.top) {
                top = cropRegionBound.top
            }
            if (right > cropRegionBound.right) {
                right = cropRegionBound.right
            }
            if (bottom > cropRegionBound.bottom) {
                bottom = cropRegionBound.bottom
            }
            return RectF(left, top, right, bottom)
        }

    /**
     * This method queries the scaling value of image when image height or width equals crop
     * region's height or width.
     *
     * Image flipping and rotation won't affect scaling value.
     *
     * @return scaling value when image height or width equals crop region's height or width.
     */
    val imageDefaultScale: Float
        get() {
            val currentImage = image ?: return 0f
            val cropRegion = cropRect
            val cropRegionRatio = cropRatio
            val imageRatio = currentImage.width * 1f / currentImage.height
            return if (cropRegionRatio < imageRatio) cropRegion.height() / currentImage.height else cropRegion.width() / currentImage.width
        }

    /**
     * MSCALE_X is the scale because imageMatrix only ever receives translations and uniform
     * scales.
     */
    val imageScale: Float
        get() {
            imageMatrix.getValues(mImageMatrixValues)
            return mImageMatrixValues[Matrix.MSCALE_X]
        }

    val imageX: Float
        get() {
            imageMatrix.getValues(mImageMatrixValues)
            return mImageMatrixValues[Matrix.MTRANS_X]
        }

    val imageY: Float
        get() {
            imageMatrix.getValues(mImageMatrixValues)
            return mImageMatrixValues[Matrix.MTRANS_Y]
        }

    val centerX: Float
        get() = width / 2f

    val centerY: Float
        get() = height / 2f

    /**
     * This method fits the image in the center of the crop region.
     */
    private fun centerImage() {
        // Modes go back to covered and fitting, since the default scale covers the crop region.
        // Without an image, the matrix becomes identity.
        autoScalingMode = 1
        cropRectCoveringMode = 0
        val currentImage = image
        if (currentImage == null) {
            imageMatrix.reset()
            return
        }
        val imageScale = imageDefaultScale
        val imageX = centerX - currentImage.width * imageScale / 2
        val imageY = centerY - currentImage.height * imageScale / 2
        setImageTransform(imageX, imageY, imageScale, 0f)
    }

    /**
     * This method enables or disables adjusting the image after user actions.
     */
    fun setImageAdjustingEnabled(enabled: Boolean) {
        imageAdjustingEnabled = enabled
    }

    private fun clampAndApplyMatrix() {
        // Without an image, or with adjusting disabled, pending deltas are not applied; only a
        // redraw is requested.
        if (image == null || !imageAdjustingEnabled) {
            contentView.invalidate()
            return
        }
        imageMatrix.getValues(mImageMatrixValues)
        val originImageScale = mImageMatrixValues[Matrix.MSCALE_X]
        val defaultImageScale = currentImageDefaultScale
        // scales within 1% of the default scale snap to it
        val scaleValueEdge = 0.01f * defaultImageScale
        val lowerEdge = defaultImageScale - scaleValueEdge
        val upperEdge = defaultImageScale + scaleValueEdge
        val realtimeMinImageScale = currentImageMinScale
        val realtimeMaxImageScale = currentImageMaxScale
        var targetImageScale = defaultImageScale
        var focusX: Float
        var focusY: Float
        if (scaleFactor != 1f) {
            // user intends to change scale
            val scaledImageScale = originImageScale * scaleFactor
            if (scaledImageScale > realtimeMaxImageScale) {
                targetImageScale = realtimeMaxImageScale
            } else if (scaledImageScale < realtimeMinImageScale) {
                targetImageScale = realtimeMinImageScale
            } else if (scaledImageScale < lowerEdge || scaledImageScale > upperEdge) {
                targetImageScale = scaledImageScale
            }
            val focusPoint = floatArrayOf(scaleFocusX, scaleFocusY)
            // Gesture coordinates are on screen, where the canvas is rotated by imageRotation
            // around the view center. Rotating by the negative angle maps the focus into the
            // unrotated space that imageMatrix works in.
            rotatePoints(focusPoint)
            focusX = focusPoint[0]
            focusY = focusPoint[1]
            lastIntentionalScale = targetImageScale
        } else {
            // user just want to move image
            // but if at a inappropriate scale, user must be fit image
            if (autoScalingMode != 1) {
                targetImageScale = realtimeMinImageScale
            }
            if (originImageScale >= targetImageScale) {
                if (originImageScale > targetImageScale) {
                    if (targetImageScale < lastIntentionalScale) {
                        targetImageScale = lastIntentionalScale
                    }
                } else {
                    targetImageScale = originImageScale
                }
            }
            focusX = centerX
            focusY = centerY
        }

        // modify current image matrix
        val tempMatrix = Matrix()
        tempMatrix.set(imageMatrix)

        // update image scale to input
        val deltaScale = targetImageScale / originImageScale
        tempMatrix.postScale(deltaScale, deltaScale, focusX, focusY)

        val tempValues = FloatArray(9)
        tempMatrix.getValues(tempValues)
        // Rebuilds the matrix as a translation plus a single scale about that same point, so
        // MSCALE_X ends exactly at targetImageScale while the top-left stays where tempMatrix put
        // it.
        imageMatrix.setTranslate(tempValues[Matrix.MTRANS_X], tempValues[Matrix.MTRANS_Y])
        imageMatrix.postScale(targetImageScale, targetImageScale, tempValues[Matrix.MTRANS_X], tempValues[Matrix.MTRANS_Y])
        val translateValues = floatArrayOf(translateX, translateY)
        // Scroll and fling deltas are vectors, so they are rotated around the origin, not the view
        // center. Example: at 90 degrees a screen drag of (10, 0) becomes (0, -10).
        rotatePointsAroundOrigin(translateValues)
        imageMatrix.postTranslate(translateValues[0], translateValues[1])
        imageMatrix.getValues(mImageMatrixValues)
        val imageLeft = mImageMatrixValues[Matrix.MTRANS_X]
        val imageTop = mImageMatrixValues[Matrix.MTRANS_Y]
        val imageRight = imageLeft + mImageMatrixValues[Matrix.MSCALE_X] * image!!.width
        val imageBottom = imageTop + mImageMatrixValues[Matrix.MSCALE_Y] * image!!.height
        val currentImageScrollBound = currentImageScrollBound
        var deltaX = 0f
        var deltaY = 0f

        // clamp scroll at edges
        if (imageLeft > currentImageScrollBound.left) {
            deltaX = currentImageScrollBound.left - imageLeft
        }
        if (imageRight < currentImageScrollBound.right) {
            deltaX = currentImageScrollBound.right - imageRight
        }
        if (imageTop > currentImageScrollBound.top) {
            deltaY = currentImageScrollBound.top - imageTop
        }
        if (imageBottom < currentImageScrollBound.bottom) {
            deltaY = currentImageScrollBound.bottom - imageBottom
        }

        imageMatrix.postTranslate(deltaX, deltaY)

        // cancel fling after translation
        if (deltaX != 0f && deltaY != 0f) {
            cancelFling()
        }
        setupModes(targetImageScale)
        contentView.invalidate()
    }

    private fun initViews() {
        contentView = ImageLayerView(context)
        addView(contentView)
        val indicatorView = CropOverlayView(context)
        cropRegionIndicatorView = indicatorView
        addView(indicatorView)
        gestureHandler = GestureHandler(context)
        gestureHandler.setListener(this)
        flingAnimator = FlingAnimator(context)
        flingAnimator.setUpdateListener(this)
        flipManager = FlipAnimator()
        flipManager.setListener(this)
        val resetAnimator = ResetAnimator()
        resetManager = resetAnimator
        resetAnimator.setUpdateListener(this)
        paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
    }

    /**
     * This method reset user scroll brought from touch event.
     */
    private fun resetScaleAndTranslation() {
        translateX = 0f
        translateY = 0f
        scaleFactor = 1f
        scaleFocusX = 0f
        scaleFocusY = 0f
    }

    private fun rotatePoints(src: FloatArray) {
        val rotationMatrix = Matrix()
        // The pivot is the view center, matching canvas.rotate in onDraw.
        rotationMatrix.setRotate(-imageRotation, centerX, centerY)
        rotationMatrix.mapPoints(src)
    }

    private fun rotatePointsAroundOrigin(src: FloatArray) {
        val rotationMatrix = Matrix()
        rotationMatrix.setRotate(-imageRotation)
        rotationMatrix.mapPoints(src)
    }

    /**
     * This method setup modes according to current image status.
     *
     * @param targetImageScale this argument passed to avoid unnecessary query operation
     */
    private fun setupModes(targetImageScale: Float) {
        if (image == null) {
            return
        }
        val defaultImageScale = currentImageDefaultScale
        val scrollRegion = cropRectBoundsForRotation
        imageMatrix.getValues(mImageMatrixValues)
        val imageLeft = mImageMatrixValues[Matrix.MTRANS_X]
        val imageTop = mImageMatrixValues[Matrix.MTRANS_Y]
        val imageRight = imageLeft + image!!.width * targetImageScale
        val imageBottom = imageTop + image!!.height * targetImageScale

        // Below the default scale, autoScalingMode becomes 0, and the next move-only adjustment
        // then aims for the minimum scale.
        val scaleComparisonResult = targetImageScale.compareTo(defaultImageScale)
        var coveringMode = 1
        autoScalingMode = if (scaleComparisonResult < 0) 0 else 1

        // crop region counts as covered when image edges are at most 3 pixels inside it
        if (scaleComparisonResult >= 0) {
            if (!(imageLeft > scrollRegion.left + 3 || imageTop > scrollRegion.top + 3 || imageRight < scrollRegion.right - 3 || imageBottom < scrollRegion.bottom - 3)) {
                coveringMode = 0
            }
        }

        // The listener fires only on a change and receives the new mode, then the previous one.
        if (cropRectCoveringMode != coveringMode) {
            val previous = cropRectCoveringMode
            cropRectCoveringMode = coveringMode
            coveringModeListener?.onCropRectCoveringModeChanged(coveringMode, previous)
        }
    }

    /**
     * The scale pivots on (imageX, imageY), so bitmap pixel x lands at imageX + x * imageScale.
     * Rotation never enters the matrix: it is stored here and applied to the canvas in onDraw.
     * This also resets lastIntentionalScale, including on every reset-animation frame.
     */
    fun setImageTransform(imageX: Float, imageY: Float, imageScale: Float, imageRotation: Float) {
        imageMatrix.setTranslate(imageX, imageY)
        imageMatrix.postScale(imageScale, imageScale, imageX, imageY)
        this.imageRotation = imageRotation
        lastIntentionalScale = imageScale
        setupModes(imageScale)
        contentView.invalidate()
    }

    /**
     * Stops all animations.
     */
    fun stopAnimations() {
        cancelFling()
        stopFlipAnimation()
        stopResetAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only a changed layout recomputes the crop region for the new size and recenters the
        // image, which discards any user scale, translation and rotation.
        if (changed) {
            cropRegionIndicatorView!!.setCropRect(cropRect)

            // center image when size changes
            centerImage()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        // Touches are consumed even without an image.
        if (image == null) {
            return true
        }
        // Deltas are cleared first, so only what onScale or onScroll report for this event is
        // applied, once, by clampAndApplyMatrix.
        resetScaleAndTranslation()
        gestureHandler.handleTouch(motionEvent)
        clampAndApplyMatrix()
        return true
    }

    /**
     * This method starts flip animation to change image flip state automatically
     *
     * @param durationOfRoutine flipping animation duration
     */
    fun updateFlipState(durationOfRoutine: Long) {
        val roundedRotation = Math.round(imageRotation).toFloat()
        // image standing upright on screen flips horizontally, lying on its side flips vertically
        val animatedFlipState = when {
            // A rounded rotation within (45, 135] or (225, 315], in either direction, means the
            // image lies on its side. There, state 2 in image space shows as a horizontal mirror
            // on screen. Example: 90 gives 2, 45 gives 1.
            roundedRotation > 0f && (roundedRotation > 45f && roundedRotation <= 135f || roundedRotation > 225f && roundedRotation <= 315f) -> 2
            roundedRotation < 0f && (roundedRotation < -45f && roundedRotation >= -135f || roundedRotation < -225f && roundedRotation >= -315f) -> 2
            else -> 1
        }
        // This toggles: the target state is entered unless it is already current, in which case
        // the image returns to 0. Example: at 90 degrees, state 2 goes back to 0.
        val newFlipState = if (animatedFlipState != flipManager.currentFace) animatedFlipState else 0
        flipManager.flipTo(newFlipState)
        flipManager.animate(durationOfRoutine)
    }

    /**
     * Flip state of the image: 0 regular, 1 flipped horizontally, 2 flipped vertically.
     */
    var imageFlipState: Int
        get() = flipManager.currentFace
        set(flipState) {
            // Any running flip animation is cancelled before the new state is set.
            flipManager.cancel()
            flipManager.flipTo(flipState)
            contentView.invalidate()
        }

    /**
     * Maps the crop region onto the pixel grid of the image file at the given path.
     *
     * @param src path of the image file
     * @return crop region in file pixels, or null when there is no image
     */
    fun getCropRectInFile(src: String?): Rect? {
        val actual = image ?: return null
        val flipped = cropRectOfImage ?: return null
        val realWidth = actual.width
        val realHeight = actual.height
        val realRegion = Rect(0, 0, realWidth, realHeight)

        // might be different from actual image dimensions if image is inSampled
        val regionProportion = ExifOrientation.rotateRect(flipped, realRegion, src)
        val regionOrientation = ExifOrientation.rotateRect(realRegion, realRegion, src)
        val regionOrientationWidth = regionOrientation.width()
        val regionOrientationHeight = regionOrientation.height()
        val options = BitmapFactory.Options()
        options.inScaled = false
        // Only the dimensions are read; no pixels are decoded.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(src, options)
        val decodedWidth = options.outWidth
        val decodedHeight = options.outHeight
        // This is the ratio of file pixels to the oriented bitmap's pixels. It is taken from
        // widths only and applied to both axes. Example: a 1000-wide bitmap from a 4000-wide file
        // gives 4, so left 100 becomes 400.
        val inSampleScale = decodedWidth * 1.0f / regionOrientationWidth
        val samplingRegion = Rect()
        samplingRegion.left = max(0, Math.round(regionProportion.left * inSampleScale))
        samplingRegion.top = max(0, Math.round(regionProportion.top * inSampleScale))
        samplingRegion.right = min(decodedWidth, Math.round(regionProportion.right * inSampleScale))
        samplingRegion.bottom = min(decodedHeight, Math.round(regionProportion.bottom * inSampleScale))
        return makeSquare(samplingRegion)
    }

    /**
     * Applies the image transform reported by the reset animation.
     */
    override fun onTransformChanged(imageX: Float, imageY: Float, imageScale: Float, rotation: Float) {
        setImageTransform(imageX, imageY, imageScale, rotation)
    }

    /**
     * A new touch stops a running fling.
     */
    override fun onDown(x: Float, y: Float) {
        flingAnimator.cancel()
    }

    override fun onFling(velocityX: Float, velocityY: Float) {
        // Velocities are truncated toward zero to Int.
        flingAnimator.fling(velocityX.toInt(), velocityY.toInt())
    }

    override fun onDoubleTap(x: Float, y: Float) {
    }

    /**
     * Each fling step is applied like a scroll with no scale change.
     */
    override fun onFlingUpdate(deltaFlingX: Float, deltaFlingY: Float) {
        resetScaleAndTranslation()
        translateX = deltaFlingX
        translateY = deltaFlingY
        clampAndApplyMatrix()
    }

    /**
     * This is stored only; clampAndApplyMatrix applies it.
     */
    override fun onScale(scaleFactor: Float, focusX: Float, focusY: Float) {
        this.scaleFactor = scaleFactor
        scaleFocusX = focusX
        scaleFocusY = focusY
    }

    override fun onScroll(deltaScrollX: Float, deltaScrollY: Float) {
        translateX = deltaScrollX
        translateY = deltaScrollY
    }

    /**
     * Sets the aspect ratio (width / height) of the crop region.
     *
     * @param cropRatio of crop region
     */
    fun setCropRatio(cropRatio: Float) {
        // The ratio is expected to be positive, since cropRect divides the view width by it.
        this.cropRatio = cropRatio
        cropRegionIndicatorView!!.setCropRect(cropRect)
        // Pending deltas are cleared so the adjustment responds only to the new crop region.
        resetScaleAndTranslation()
        clampAndApplyMatrix()
    }

    /**
     * Sets the color drawn under the crop region and clears the background image.
     *
     * @param color will fill the crop region below the image
     */
    fun setCropRegionBackgroundColor(color: Int) {
        cropRegionBackgroundColor = color
        // Background color and image are exclusive: setting one clears the other.
        cropRegionBackgroundImage = null
        contentView.invalidate()
    }

    fun getCropRegionBackgroundColor(): Int {
        return cropRegionBackgroundColor
    }

    /**
     * This method enables or disables this component to draw custom background below
     * crop region.
     *
     * @param enabled enable to draw background image and color or not
     */
    fun setCropRegionBackgroundDrawingEnabled(enabled: Boolean) {
        cropRegionBackgroundDrawingEnabled = enabled
        contentView.invalidate()
    }

    /**
     * Sets the image drawn under the crop region and clears the background color.
     *
     * @param backgroundImage will draw under cropping region
     */
    fun setCropRegionBackgroundImage(backgroundImage: Bitmap?) {
        cropRegionBackgroundImage = backgroundImage
        // 0 is fully transparent, so only the image shows.
        cropRegionBackgroundColor = 0
        contentView.invalidate()
    }

    fun getCropRegionBackgroundImage(): Bitmap? {
        return cropRegionBackgroundImage
    }

    fun setImage(image: Bitmap?) {
        this.image = image
        centerImage()
    }

    /**
     * This method starts scaling image to default scale and fill crop region.
     *
     * @param durationOfRoutine scaling duration
     */
    fun startResetAnimation(durationOfRoutine: Long) {
        val currentImage = image ?: return
        cancelFling()
        val imageX = centerX - currentImage.width * imageDefaultScale / 2
        val imageY = centerY - currentImage.height * imageDefaultScale / 2
        var startRotation = imageRotation
        if (imageRotation != 0f) {
            // rotate back along the shorter way
            var desiredRotation = imageRotation - 360
            if (imageRotation < 0) {
                desiredRotation = imageRotation + 360
            }
            startRotation = if (abs(desiredRotation) < abs(imageRotation)) {
                desiredRotation
            } else {
                imageRotation
            }
        }
        imageMatrix.getValues(mImageMatrixValues)
        // These are start and target pairs for x translation, y translation, scale and rotation.
        resetManager!!.setImageX(mImageMatrixValues[Matrix.MTRANS_X], imageX)
        resetManager!!.setImageY(mImageMatrixValues[Matrix.MTRANS_Y], imageY)
        resetManager!!.setImageScale(mImageMatrixValues[Matrix.MSCALE_X], imageDefaultScale)
        resetManager!!.setRotation(startRotation, 0f)
        resetManager!!.animate(durationOfRoutine)

        // The flip returns to 0 over the same duration.
        flipManager.flipTo(0)
        flipManager.animate(durationOfRoutine)
    }

    /**
     * @return fitting mode
     */
    fun getAutoScalingMode(): Int {
        return autoScalingMode
    }

    /**
     * Rotates the image by the given degrees.
     *
     * @param degree rotation to add
     * @param adjustImage true to adjust the image afterwards, false to only redraw
     */
    fun rotateImageBy(degree: Float, adjustImage: Boolean = true) {
        resetScaleAndTranslation()
        imageRotation += degree
        if (imageRotation == 360f || imageRotation == -360f) {
            imageRotation = 0f
        } else {
            // The % operator keeps the sign, so rotation stays within (-360, 360). Example: 350 +
            // 20 gives 10, and -350 - 20 gives -10.
            imageRotation = imageRotation % 360
        }
        // With false, the image is only redrawn, not clamped, so the crop region can stay
        // uncovered until the next adjustment.
        if (adjustImage) {
            clampAndApplyMatrix()
        } else {
            contentView.invalidate()
        }
    }

    fun cancelFling() {
        flingAnimator.cancel()
    }

    /**
     * Stops the flip animation.
     */
    fun stopFlipAnimation() {
        flipManager.cancel()
    }

    /**
     * Stops the reset animation.
     */
    fun stopResetAnimation() {
        resetManager!!.cancel()
    }

    fun setCropRectCoveringModeChangeListener(listener: CropRectCoveringModeListener?) {
        coveringModeListener = listener
    }

    override fun onFlipUpdate() {
        contentView.invalidate()
    }

    /**
     * Listener for changes of how the image covers the crop rectangle.
     */
    interface CropRectCoveringModeListener {
        /**
         * This method is called every time crop rect covering mode do change.
         * @param cropRectCoveringMode current crop rect covering mode
         * @param previous previous crop rect covering mode
         */
        fun onCropRectCoveringModeChanged(cropRectCoveringMode: Int, previous: Int)
    }

    /**
     * Draws the image layer.
     */
    private inner class ImageLayerView(context: Context?) : View(context) {
        override fun onDraw(canvas: Canvas) {
            val currentImage = image ?: return

            // draw color or pattern under crop region where the image doesn't cover it
            if (cropRegionBackgroundDrawingEnabled && cropRectCoveringMode == 1) {
                val cropRect = cropRect
                val defaultColor = paint.color
                paint.color = cropRegionBackgroundColor
                canvas.drawRect(cropRect, paint)
                paint.color = defaultColor
                val regionImage = cropRegionBackgroundImage
                if (regionImage != null) {
                    canvas.drawBitmap(regionImage, null, cropRect, paint)
                }
            }

            canvas.save()

            // apply rotation
            canvas.rotate(imageRotation, centerX, centerY)

            imageMatrix.getValues(mImageMatrixValues)

            // center of the scaled image, used as flip pivot
            val scaledPivotX = mImageMatrixValues[Matrix.MTRANS_X] + mImageMatrixValues[Matrix.MSCALE_X] * currentImage.width / 2
            val scaledPivotY = mImageMatrixValues[Matrix.MTRANS_Y] + mImageMatrixValues[Matrix.MSCALE_Y] * currentImage.height / 2

            // The image is drawn once when no flip is running or the flip does not change state.
            if (!flipManager.isRunning || flipManager.previousFace == flipManager.currentFace) {
                canvas.save()
                applyFlip(canvas, flipManager.currentFace, scaledPivotX, scaledPivotY)
                canvas.drawBitmap(currentImage, imageMatrix, paint)
                canvas.restore()
            } else {
                // cross-fade between previous and current flip state
                val saveAlpha = paint.alpha
                canvas.save()
                // The previous face fades out while the current one fades in. The paint alpha is
                // restored afterwards.
                paint.alpha = flipManager.interpolate(255f, 0f).toInt()
                applyFlip(canvas, flipManager.previousFace, scaledPivotX, scaledPivotY)
                canvas.drawBitmap(currentImage, imageMatrix, paint)
                canvas.restore()
                canvas.save()
                paint.alpha = flipManager.interpolate(0f, 255f).toInt()
                applyFlip(canvas, flipManager.currentFace, scaledPivotX, scaledPivotY)
                canvas.drawBitmap(currentImage, imageMatrix, paint)
                canvas.restore()
                paint.alpha = saveAlpha
            }

            canvas.restore()
        }
    }

    companion object {
        /**
         * Makes a nearly square rectangle (sides differing by at most 4 pixels) exactly square.
         */
        private fun makeSquare(src: Rect): Rect {
            var dest = src
            val difference = abs(src.width() - src.height())
            // Sides of 4 or less and exact squares are returned as they are.
            if (src.width() <= 4 || src.height() <= 4 || difference == 0 || difference > 4) {
                return dest
            }
            var left = src.left
            var right = src.right
            var top = src.top
            var bottom = src.bottom
            if (src.width() < src.height()) {
                // Example: 100x103 differs by 3, so top moves down 1 and bottom up 2, giving
                // 100x100.
                top += difference / 2
                bottom -= difference - difference / 2
            } else {
                left += difference / 2
                right -= difference - difference / 2
            }
            dest = Rect(left, top, right, bottom)
            return dest
        }

        private fun composeRotated(
            bitmap: Bitmap,
            deg: Float,
            flipState: Int,
            backgroundImage: Bitmap?,
            width: Int,
            height: Int
        ): Bitmap {
            // calculate transformations
            val centerX = width / 2f
            val centerY = height / 2f
            val rotatedBounds = RectF(0f, 0f, width * 1f, height * 1f)
            val rotationMatrix = Matrix()
            rotationMatrix.setRotate(deg, centerX, centerY)
            rotationMatrix.mapRect(rotatedBounds)
            // Example: a 500x500 output rotated 45 degrees has bounds of about 707, so a 500x500
            // bitmap is scaled by about 1.41 and still covers the whole output once rotated.
            val scale = min(rotatedBounds.width() / bitmap.width, rotatedBounds.height() / bitmap.height)
            val imageRect = RectF()
            imageRect.left = centerX - bitmap.width / 2.0f
            imageRect.top = centerY - bitmap.height / 2.0f
            imageRect.right = centerX + bitmap.width / 2.0f
            imageRect.bottom = centerY + bitmap.height / 2.0f

            // do transformations
            val preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val previewCanvas = Canvas(preview)
            val previewPaint = Paint()
            previewPaint.isAntiAlias = true
            previewPaint.isFilterBitmap = true
            val holderColor = previewPaint.color

            // draw background color
            previewCanvas.drawRect(RectF(0f, 0f, width * 1f, height * 1f), previewPaint)
            previewPaint.color = holderColor

            // draw background image
            if (backgroundImage != null) {
                previewCanvas.drawBitmap(backgroundImage, null, RectF(0f, 0f, width * 1f, height * 1f), previewPaint)
            }

            // draw foreground image on white
            previewCanvas.rotate(deg, centerX, centerY)
            previewCanvas.scale(scale, scale, centerX, centerY)
            // The region was taken from the unflipped image, so the flip shown in the editor is applied here.
            applyFlip(previewCanvas, flipState, centerX, centerY)
            // White goes under the image so its transparent pixels come out white instead of
            // showing the background.
            previewPaint.color = Color.WHITE
            previewCanvas.drawRect(imageRect, previewPaint)
            previewPaint.color = holderColor
            previewCanvas.drawBitmap(bitmap, null, imageRect, previewPaint)
            return preview
        }

        @Throws(IOException::class)
        fun decodeCropRegion(
            bitmapPath: String?,
            regionBounds: Rect?,
            deg: Float,
            flipState: Int,
            backgroundImage: Bitmap?,
            width: Int,
            height: Int
        ): Bitmap {
            // decode bitmaps
            val decoder = BitmapRegionDecoder.newInstance(bitmapPath!!, false)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inScaled = false
            // regionBounds are in file pixels, such as the result of getCropRectInFile.
            val regionBitmap = decoder.decodeRegion(regionBounds, options)
            val orientationBitmap = ExifOrientation.applyOrientation(regionBitmap, bitmapPath)
            // Intermediate bitmaps are recycled only when they are separate objects, so the
            // returned bitmap is never recycled here; the caller owns it.
            if (regionBitmap != orientationBitmap) {
                regionBitmap.recycle()
            }
            decoder.recycle()
            val resultBitmap = composeRotated(orientationBitmap, deg, flipState, backgroundImage, width, height)
            if (orientationBitmap != resultBitmap) {
                orientationBitmap.recycle()
            }
            return resultBitmap
        }

        /**
         * Apply flip transformations to canvas
         *
         * @param canvas      target canvas to do flipping
         * @param flipState   flip state of image: 1 horizontally, 2 vertically, otherwise none
         * @param pivotX flip pivot x
         * @param pivotY flip pivot y
         */
        fun applyFlip(canvas: Canvas, flipState: Int, pivotX: Float, pivotY: Float) {
            var scaleX = 1.0f
            var scaleY = 1.0f
            when (flipState) {
                1 -> scaleX = -1.0f
                2 -> scaleY = -1.0f
            }
            // States other than 1 and 2 leave the canvas unscaled.
            canvas.scale(scaleX, scaleY, pivotX, pivotY)
        }
    }
}
