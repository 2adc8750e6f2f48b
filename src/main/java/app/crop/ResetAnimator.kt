/*
 * Runs one 0-to-1 ValueAnimator and on each frame reports the raw fraction and four values blended
 * from stored from/to pairs. Set the pairs and listeners, then call animate. A new animate or a
 * cancel ends the running one and reports its end first.
 */
package app.crop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

class ResetAnimator {

    interface ResetAnimationListener {
        fun onAnimationStart()
        fun onAnimationUpdate(t: Float)
        fun onAnimationEnd()

    }

    interface TransformUpdateListener {
        fun onTransformChanged(imageX: Float, imageY: Float, imageScale: Float, rotation: Float)
    }

    private var listener: ResetAnimationListener? = null
    private var updateListener: TransformUpdateListener? = null

    /**
     * Pairs never set stay at 0 to 0, so their channels report 0 on every frame.
     */
    private var rotationFrom = 0f
    private var rotationTo = 0f
    private var scaleFrom = 0f
    private var scaleTo = 0f
    private var imageXFrom = 0f
    private var imageXTo = 0f
    private var imageYFrom = 0f
    private var imageYTo = 0f
    /**
     * Non-null only while a run is active; cancel clears it.
     */
    private var animator: ValueAnimator? = null

    fun setRotation(from: Float, to: Float) {
        rotationFrom = from
        rotationTo = to
    }

    fun setImageX(from: Float, to: Float) {
        imageXFrom = from
        imageXTo = to
    }

    fun setImageScale(from: Float, to: Float) {
        scaleFrom = from
        scaleTo = to
    }

    fun setImageY(from: Float, to: Float) {
        imageYFrom = from
        imageYTo = to
    }

    /**
     * Linear blend. Example: a = 10, b = 30, t = 0.5 gives 20.
     */
    private fun interpolate(a: Float, b: Float, t: Float): Float = a + t * (b - a)

    /**
     * The from/to fields are read on every frame, so setters called mid-run take effect on the
     * next frame.
     */
    private fun applyProgress(animation: ValueAnimator) {
        // t is the animator's eased value, so the motion eases even though interpolate is linear.
        val t = animation.animatedValue as Float
        // Report raw progress
        listener?.onAnimationUpdate(t)
        // Notify listener with the interpolated values
        updateListener?.let { callback ->
            val imageX = interpolate(imageXFrom, imageXTo, t)
            val imageY = interpolate(imageYFrom, imageYTo, t)
            val imageScale = interpolate(scaleFrom, scaleTo, t)
            val rotation = interpolate(rotationFrom, rotationTo, t)
            callback.onTransformChanged(imageX, imageY, imageScale, rotation)
        }
    }

    /**
     * Call on a thread with a Looper, as ValueAnimator requires; duration is in milliseconds.
     */
    fun animate(duration: Long) {
        // A restart reports onAnimationEnd for the previous run before onAnimationStart for the
        // new one.
        cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            setDuration(duration)
            addUpdateListener { animation ->
                applyProgress(animation)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    listener?.onAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    cancel()
                }
            })
            start()
        }
    }

    /**
     * Both natural completion and an explicit cancel pass through here. onAnimationEnd fires once
     * per run and never fires when nothing is running.
     */
    fun cancel() {
        animator?.let {
            // Listeners are removed before end(), so end() neither re-enters cancel nor delivers a
            // final update.
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.end()
            animator = null
            listener?.onAnimationEnd()
        }
    }

    /**
     * Passing null stops the start, progress and end reports.
     */
    fun setListener(listener: ResetAnimationListener?) {
        this.listener = listener
    }

    /**
     * With no update listener, frames still report raw progress but no transform.
     */
    fun setUpdateListener(updateListener: TransformUpdateListener?) {
        this.updateListener = updateListener
    }
}
