/*
 * A ruler-style value picker: a wide tick ruler scrolls inside a HorizontalScrollView under a
 * fixed centre indicator, and the scroll position maps linearly to a value between -maxValue and
 * maxValue. onMeasure sizes the ruler so both ends can reach the centre and stores centerOffset,
 * the scroll position for value 0. toScrollX and onScrollChanged convert between value and scroll
 * position through that offset and pixelsPerOneValue. User scrolling updates _currentValue and
 * fires onValueChanged, while assigning currentValue moves the scroller; tracking is muted when an
 * unchanged value is re-applied, as after every layout. After the finger lifts, a 100 ms polling
 * loop waits for scrolling to stop before firing onValueSettled.
 */
package com.obvenor.contactwallpaper.photoedit.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import kotlin.math.ceil
import kotlin.math.roundToInt
import app.contactphoto.toPx

class ValueScrollerView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    private var indicatorView: View? = null
    private var ruler: RulerView? = null

    private var scrollerView: ScrollerView? = null

    val scroller: HorizontalScrollView?
        get() = scrollerView

    /**
     * Edge gradients from the background colour to transparent; the right one shows the same
     * gradient turned 180 degrees so it fades inward.
     */
    private var leftShadowView: View? = null
    private var rightShadowView: View? = null

    /**
     * Tick spacing in pixels per value unit, set to 12 dp at init and read by measuring, drawing
     * and toScrollX.
     */
    var pixelsPerOneValue = 0

    /**
     * Half-range of the ruler: currentValue stays within -maxValue..maxValue.
     */
    var maxValue = 45f

    // Updated directly while the user scrolls, without moving the scroller again
    private var _currentValue = 0f

    /**
     * Before the first measure centerOffset is 0, so an early assignment scrolls to the wrong
     * place until the re-application in ScrollerView.onLayout corrects it.
     */
    var currentValue: Float
    get() = _currentValue
    set(value) {
        // Re-applying an unchanged value only re-syncs the scroll position, with no recompute or
        // listener call. A new value is re-read from the rounded scroll position, reported against the
        // old one, then stored exactly.
        if ( value == _currentValue ) {
            scrollerView!!.setTrackingEnabled(false)
        }
        scrollerView!!.scrollTo(toScrollX(value), 0)
        _currentValue = value
        scrollerView!!.setTrackingEnabled(true)
    }

    /**
     * Negative sentinels that no measured size can equal, so the first onMeasure always lays out
     * the children.
     */
    private var lastWidth = -1103
    private var lastHeight = -1023

    /**
     * Vertical margin of 40% of the height; it shortens the indicator and sets where the ticks
     * start and end.
     */
    private var indicatorInset = 0
    /**
     * Scroll position that puts the ruler's middle, value 0, under the indicator.
     */
    private var centerOffset = 0f

    /**
     * onValueChanged fires on each scroll step that changes the value; onValueSettled fires once
     * scrolling stops after a touch is released.
     */
    interface ValueListener {
        fun onValueChanged(value : Float, old : Float)
        fun onValueSettled(value : Float)
    }
    private var valueListener : ValueListener? = null

    fun setValueListener(valueListener: ValueListener?) {
        this.valueListener = valueListener
    }



    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        pixelsPerOneValue = 12.toPx()

        scrollerView = ScrollerView(context)
        ruler = RulerView(context)
        indicatorView = View(context)
        leftShadowView = View(context)
        rightShadowView = View(context)

        scrollerView!!.setBackgroundColor(Color.TRANSPARENT)
        ruler!!.setBackgroundColor(Color.TRANSPARENT)

        // The wrapper lets the ruler be wider than the scroller, which is what gives it room to
        // scroll.
        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.addView(ruler)
        scrollerView!!.addView(linearLayout)

        addView(scrollerView)
        addView(indicatorView)
        addView(leftShadowView)
        addView(rightShadowView)
        rightShadowView!!.rotation = 180f

        // The default applies only when no background came from attributes; the setBackgroundColor
        // override also paints the shadows to match.
        if (background == null) {
            setBackgroundColor(Color.BLACK)
        }
        setCurrentValueIndicatorColor(Color.WHITE)
    }

    private fun setShadowColor(color : Int) {
        val gradient = GradientDrawable()
        gradient.gradientType = GradientDrawable.LINEAR_GRADIENT
        gradient.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        gradient.colors = intArrayOf(color, Color.TRANSPARENT)
        leftShadowView!!.background = gradient
        rightShadowView!!.background = gradient
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if ( widthSize != lastWidth || heightSize != lastHeight ) {
            lastWidth = widthSize
            lastHeight = heightSize

            // Padding of value units on each side lets either end reach the centre. Example: width
            // 1080, maxValue 45, 36px per unit gives 1080 + 3240 = 4320.
            val rulerWidth = widthSize + ceil(maxValue * pixelsPerOneValue * 2).toInt()

            // Example: height 120 gives an inset of 48, so the indicator spans 0..72 and minor
            // ticks 48..72.
            indicatorInset = (lastHeight * 0.4f).roundToInt()

            // This is half the added padding: 4320/2 - 1080/2 = 1620 in the example.
            centerOffset = rulerWidth / 2.0f - lastWidth / 2.0f

            val indicatorWidth = 2.toPx()
            indicatorView!!.layoutParams.width = indicatorWidth
            indicatorView!!.layoutParams.height = lastHeight - indicatorInset
            // Centres the indicator; a 6 px line in a 1080 px view sits at x 537.
            indicatorView!!.x = lastWidth / 2.0f - indicatorWidth / 2.0f
            indicatorView!!.y = 0f
            indicatorView!!.requestLayout()

            ruler!!.layoutParams.width = rulerWidth
            ruler!!.requestLayout()
            ruler!!.invalidate()

            // Both shadows share one width, and the right one sits flush with the right edge.
            val shadowWidth = (lastWidth / 4.46423f).toInt()
            leftShadowView!!.layoutParams.width = shadowWidth
            leftShadowView!!.x = 0f
            leftShadowView!!.requestLayout()

            rightShadowView!!.layoutParams.width = shadowWidth
            rightShadowView!!.x = (lastWidth - shadowWidth).toFloat()
            rightShadowView!!.requestLayout()
        }
    }

    /**
     * Keeps the edge shadows fading from the same colour as the background.
     */
    override fun setBackgroundColor(color : Int) {
        super.setBackgroundColor(color)

        setShadowColor(color)
    }

    /**
     * Inverse of the mapping in onScrollChanged: value 15 in the example gives 1620 + 540 = 2160.
     */
    private fun toScrollX(value: Float): Int {
        return (centerOffset + value * pixelsPerOneValue).roundToInt()
    }

    private fun setCurrentValueIndicatorColor(color: Int) {
        indicatorView!!.setBackgroundColor(color)
    }

    private inner class RulerView(context: Context?) : View(context) {
        private var tickPaint: Paint = Paint()

        init {
            tickPaint.strokeWidth = 1.toPx().toFloat()
            tickPaint.color = Color.WHITE
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // Mirrored tick pairs go outward from the centre, one per value unit, until a pair
            // would leave the view; both sides stop together because they are symmetric. The 4320
            // px example gives 60 ticks per side, with tick 0 drawn twice at the same x.
            val mid = width / 2f
            var tick = 0
            while (true) {
                val offset = tick * pixelsPerOneValue
                val rx = mid + offset
                val lx = mid - offset
                if ( rx > width || lx < 0 ) break

                var yTop = indicatorInset.toFloat()
                var yBottom = (height - indicatorInset).toFloat()

                var alpha = 127
                // Every fifth unit is opaque and starts higher.
                if ( tick % 5 == 0 ) {
                    alpha = 0xff
                    yTop = indicatorInset * 0.8f
                }

                // Ticks past the reachable range, 46..60 in the example, are dimmed whatever their
                // other style.
                if ( offset > maxValue * pixelsPerOneValue) {
                    alpha = 0x26
                }

                tickPaint.alpha = alpha

                canvas.drawLine(rx, yTop, rx, yBottom, tickPaint)
                canvas.drawLine(lx, yTop, lx, yBottom, tickPaint)

                tick++
            }
        }
    }

    private inner class ScrollerView(context: Context?) : HorizontalScrollView(context) {
        /**
         * False only while the currentValue setter re-applies an unchanged value.
         */
        private var trackingEnabled = true
        /**
         * The scrollX recorded when the last settle check was scheduled.
         */
        private var lastScrollX = 0
        /**
         * A separate Handler on the main looper, so clearing all its callbacks removes only settle
         * checks.
         */
        private val handler: Handler
        private val settleCheck: Runnable

        init {
            isHorizontalScrollBarEnabled = false
            handler = Handler(Looper.getMainLooper())
            settleCheck = Runnable { onScrollSettled(this@ScrollerView, this@ValueScrollerView) }
        }

        /**
         * Compares the current position with the one stored 100 ms earlier: if it still moved, as
         * in a fling, the check is rescheduled, otherwise the current value is reported as
         * settled.
         */
        private fun onScrollSettled(scroller: ScrollerView, view: ValueScrollerView) {
            val dx = scroller.lastScrollX - scroller.scrollX
            if ( dx != 0 ) {
                scroller.scheduleSettleCheck()
            } else {
                if (view.valueListener != null) {
                    view.valueListener?.onValueSettled(view.currentValue)
                }
            }
        }

        private fun scheduleSettleCheck() {
            lastScrollX = scrollX
            handler.postDelayed(settleCheck, 100)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)

            // Re-applying the same value takes the muted path, so the scroll position follows a
            // changed centerOffset without notifying the listener.
            currentValue = currentValue
        }

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            super.onScrollChanged(l, t, oldl, oldt)

            if (trackingEnabled) {
                // centerOffset equals maxValue * pixelsPerOneValue, so this is the offset from the
                // centre in units, scaled to -1..1. Example: scrollX 2160 gives 540/1620 = 1/3,
                // times 45 = 15.
                val fraction = (scrollX - this@ValueScrollerView.centerOffset) / centerOffset
                val preValue = currentValue
                // Clamped to -1..1 before scaling, so the value never exceeds maxValue in size.
                _currentValue = when {
                    fraction < -1 -> {
                        -1f
                    }
                    fraction > 1 -> {
                        1f
                    }
                    else -> {
                        fraction
                    }
                }
                _currentValue *= maxValue
                // Only real changes are reported, with the previous value passed as old.
                if (currentValue != preValue) {
                    if (this@ValueScrollerView.valueListener != null) {
                        valueListener!!.onValueChanged(currentValue, preValue)
                    }
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            // Lifting the finger starts settle polling, and a new touch cancels any pending check
            // so no settled event arrives mid-drag.
            if (ev.action == MotionEvent.ACTION_UP) {
                scheduleSettleCheck()
            } else if (ev.action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacksAndMessages(null)
            }
            return super.onTouchEvent(ev)
        }

        /**
         * Used by the currentValue setter to mute onScrollChanged around its own scrollTo.
         */
        fun setTrackingEnabled(enabled: Boolean) {
            trackingEnabled = enabled
        }
    }

    val rulerView: View?
        get() = ruler

}
