/*
 * Turns a fling velocity into per-frame position deltas: a Scroller computes a decelerating path
 * from the origin, and a linear ValueAnimator lasting the scroller's duration serves only as a
 * frame clock. Each frame reads the scroller's position, reports the change since the last frame
 * and stores that position. Starting a new fling or reaching the animation's end calls cancel,
 * which stops both.
 */
package app.crop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.widget.Scroller

class FlingAnimator(context: Context?) {

    interface FlingUpdateListener {
        fun onFlingUpdate(dx: Float, dy: Float)
    }

    private val scroller = Scroller(context)
    private var lastX = 0
    private var lastY = 0
    private var animator: ValueAnimator? = null
    private var updateListener: FlingUpdateListener? = null

    private fun applyScrollDelta(animator: ValueAnimator) {
        scroller.computeScrollOffset()
        val currentX = scroller.currX
        val currentY = scroller.currY
        // Deltas rather than positions are reported, so positions 0, 40, 70 reach the listener as
        // 40 then 30.
        val deltaX = currentX - lastX
        val deltaY = currentY - lastY
        lastX = currentX
        lastY = currentY
        updateListener?.onFlingUpdate(deltaX.toFloat(), deltaY.toFloat())
    }

    fun fling(velocityX: Int, velocityY: Int) {
        // Stops any running fling before lastX and lastY are reset and the scroller restarts.
        cancel()
        // Bounds at the Int extremes mean the fling ends only by deceleration.
        scroller.fling(
            0, 0,
            velocityX, velocityY,
            Int.MIN_VALUE, Int.MAX_VALUE,
            Int.MIN_VALUE, Int.MAX_VALUE,
        )
        lastX = 0
        lastY = 0
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = null // linear interpolation
            // The animated value itself is never read; the animator only supplies frames for this
            // long.
            duration = scroller.getDuration().toLong()
            addUpdateListener { applyScrollDelta(it) }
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
            scroller.forceFinished(true)
            // Prevent re-entry to onAnimationEnd
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.end()
            animator = null
        }
    }

    fun setUpdateListener(updateListener: FlingUpdateListener?) {
        this.updateListener = updateListener
    }
}
