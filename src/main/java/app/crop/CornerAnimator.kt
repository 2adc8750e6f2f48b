package app.crop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

class CornerAnimator {

    interface CornerAnimationListener {
        fun onAnimationStart2()
        fun onAnimationUpdate(t: Float)
        fun onAnimationEnd2()

    }

    interface CornerUpdateListener {
        fun onCornersChanged(cornerB: Float, cornerD: Float, cornerC: Float, cornerA: Float)
    }

    private var listener: CornerAnimationListener? = null
    private var updateListener: CornerUpdateListener? = null

    private var cornerAX = 0f
    private var cornerAY = 0f
    private var cornerCX = 0f
    private var cornerCY = 0f
    private var cornerBX = 0f
    private var cornerBY = 0f
    private var cornerDX = 0f
    private var cornerDY = 0f
    private var animator: ValueAnimator? = null

    fun setCornerA(x: Float, y: Float) {
        cornerAX = x
        cornerAY = y
    }

    fun setCornerB(x: Float, y: Float) {
        cornerBX = x
        cornerBY = y
    }

    fun setCornerC(x: Float, y: Float) {
        cornerCX = x
        cornerCY = y
    }

    fun setCornerD(x: Float, y: Float) {
        cornerDX = x
        cornerDY = y
    }

    /**
     * Linear blend. Example: a = 10, b = 30, t = 0.5 gives 20.
     */
    private fun interpolate(a: Float, b: Float, t: Float): Float = a + t * (b - a)

    private fun applyProgress(animation: ValueAnimator) {
        val t = animation.animatedValue as Float
        // Report raw progress
        listener?.onAnimationUpdate(t)
        // Notify listener with the interpolated values
        updateListener?.let { callback ->
            val b = interpolate(cornerBX, cornerBY, t)
            val d = interpolate(cornerDX, cornerDY, t)
            val c = interpolate(cornerCX, cornerCY, t)
            val a = interpolate(cornerAX, cornerAY, t)
            callback.onCornersChanged(b, d, c, a)
        }
    }

    fun animate(duration: Long) {
        // A restart reports onAnimationEnd2 for the previous run before onAnimationStart2 for the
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
                    listener?.onAnimationStart2()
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
     * Both natural completion and an explicit cancel pass through here. onAnimationEnd2 fires once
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
            listener?.onAnimationEnd2()
        }
    }

    fun setListener(listener: CornerAnimationListener?) {
        this.listener = listener
    }

    fun setUpdateListener(updateListener: CornerUpdateListener?) {
        this.updateListener = updateListener
    }
}
