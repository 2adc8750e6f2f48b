/*
 * Feeds each touch event to a standard gesture detector and to a scale detector, and forwards
 * recognised gestures to a single GestureCallback. The inner listeners read the outer listener
 * field at callback time, so setListener can swap or clear it at any moment. Every forwarding
 * callback returns true whether or not a listener is set.
 */
package app.crop

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

class GestureHandler(context: Context?) {

    interface GestureCallback {
        fun onScroll(dx: Float, dy: Float)
        fun onScale(scale: Float, focusX: Float, focusY: Float)
        fun onFling(velX: Float, velY: Float)
        fun onDoubleTap(x: Float, y: Float)
        fun onDown(x: Float, y: Float)
    }

    private var listener: GestureCallback? = null

    private val gestureDetector = GestureDetector(context, GestureForwarder())
    /**
     * The context must be non-null here, since !! throws on null.
     */
    private val scaleDetector = ScaleGestureDetector(context!!, ScaleForwarder())

    fun handleTouch(event: MotionEvent?) {
        // The event must be non-null; both detectors get every event, gesture detector first.
        gestureDetector.onTouchEvent(event!!)
        scaleDetector.onTouchEvent(event)
    }

    fun setListener(listener: GestureCallback?) {
        this.listener = listener
    }

    private inner class GestureForwarder : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean =
            if (listener == null) true else {
                listener?.onDown(e.x, e.y)
                true
            }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean =
            if (listener == null) true else {
                // GestureDetector's distance is previous minus current position, so negating gives
                // finger movement: a finger moving 10 px right arrives as dx 10.
                listener?.onScroll(-dx, -dy)
                true
            }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velX: Float, velY: Float): Boolean =
            if (listener == null) true else {
                // Velocities pass through unchanged, in pixels per second.
                listener?.onFling(velX, velY)
                true
            }

        override fun onDoubleTap(e: MotionEvent): Boolean =
            if (listener == null) true else {
                listener?.onDoubleTap(e.x, e.y)
                true
            }
    }

    private inner class ScaleForwarder : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean =
            if (listener == null) true else {
                // The scale factor is relative to the previous scale event, e.g. 1.05 means the
                // span grew 5% since then; returning true makes the detector measure the next
                // factor from here.
                val scaleFactor = detector.scaleFactor
                val pivotX = detector.focusX
                val pivotY = detector.focusY
                listener?.onScale(scaleFactor, pivotX, pivotY)
                true
            }
    }
}
