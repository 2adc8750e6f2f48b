/*
 * Holds a previous and a current face plus a progress from 0 to 1 that callers blend with via
 * interpolate. flipTo only records faces; animate then runs progress up over the given duration,
 * calling the listener each frame. cancel, which also runs at the end, sets progress back to 0 and
 * notifies once more, so after a flip ends interpolate(a, b) returns a.
 */
package app.crop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

class FlipAnimator {

    fun interface FlipUpdateListener {
        fun onFlipUpdate()
    }

    private var animator: ValueAnimator? = null
    private var progress = 0f
    private var listener: FlipUpdateListener? = null

    var previousFace = 0
        private set
    var currentFace = 0
        private set

    fun flipTo(face: Int) {
        // Records the faces only; progress is unchanged until animate is called.
        previousFace = currentFace
        currentFace = face
    }

    val isRunning: Boolean
        get() = animator?.isRunning == true

    fun animate(duration: Long) {
        cancel()
        progress = 0f
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            setDuration(duration)
            addUpdateListener { animation ->
                progress = animation.animatedValue as Float
                listener?.onFlipUpdate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    cancel()
                }
            })
            start()
        }
    }

    fun cancel() {
        animator?.let {
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.end()
            animator = null
            progress = 0f
            // The listener hears the reset to 0, but only when an animator was running.
            listener?.onFlipUpdate()
        }
    }

    /**
     * Linear blend; progress 0.25 between 0 and 180 gives 45.
     */
    fun interpolate(a: Float, b: Float): Float = a + progress * (b - a)

    fun setListener(listener: FlipUpdateListener?) {
        this.listener = listener
    }
}
