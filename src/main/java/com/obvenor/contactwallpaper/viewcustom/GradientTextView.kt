/*
 * Draws a TextView's text with a two-colour linear gradient fitted to the laid-out text rather
 * than to the whole view. Colours and direction come from XML attributes at construction. Each
 * layout that changes the bounds measures the text box, places the gradient ends on it and sets
 * the shader on the text paint.
 */
package com.obvenor.contactwallpaper.viewcustom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.obvenor.contactwallpaper.R
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

@SuppressLint("AppCompatCustomView")
class GradientTextView(
    context: Context,
    attrs: AttributeSet?,
) : TextView(context, attrs) {
    private val viewCache = mutableMapOf<Int, View>()

    private var vertical = false
    private var startColor = Color.BLUE
    private var endColor = Color.GREEN

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(
        context: Context,
        attrs: AttributeSet?,
    ) {
        // With no attributes the field defaults stay: horizontal, blue start, green end. With
        // attributes, an unset gradientVertical means vertical.
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView)

        vertical = typedArray.getBoolean(R.styleable.GradientTextView_gradientVertical, true)

        startColor = typedArray.getColor(R.styleable.GradientTextView_gradientStartColor, startColor)
        endColor = typedArray.getColor(R.styleable.GradientTextView_gradientEndColor, endColor)

        typedArray.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // The shader is rebuilt only when the view's bounds change.
        if (!changed) {
            return
        }

        // Starts inverted so the first line's edges always replace it, leaving the widest left and
        // right extents across all lines.
        val boundBox = Rect(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)

        val textLayout = layout
        for (i in 0 until lineCount) {
            val lineLeft = textLayout.getLineLeft(i)
            val lineRight = textLayout.getLineRight(i)

            if (lineLeft < boundBox.left) {
                boundBox.left = lineLeft.toInt()
            }
            if (lineRight > boundBox.right) {
                boundBox.right = lineRight.toInt()
            }
        }
        boundBox.top = textLayout.getLineTop(0)
        boundBox.bottom = textLayout.getLineBottom(lineCount - 1)

        // fm.top lies above fm.ascent and fm.bottom below fm.descent, so both differences are
        // non-negative and trim the font padding. This fits the box to glyph ascent and descent.
        if (includeFontPadding) {
            val fm = paint.fontMetrics
            boundBox.top = (boundBox.top + (fm.ascent - fm.top)).toInt()
            boundBox.bottom = (boundBox.bottom - (fm.bottom - fm.descent)).toInt()
        }

        // With vertical true (270°), cos ≈ 0 and sin = -1, so the gradient runs bottom to top.
        // With false (180°), it runs right to left.
        val angle = if (vertical) Math.toRadians(270.0) else Math.toRadians(180.0)
        // Half the box diagonal, so from the centre each end point reaches past the box and the
        // clamps below pull it onto an edge. Example: a 200 by 100 box gives about 111.8 with
        // centre (100, 50). Vertically, y0 = 161.8 clamps to 100 and y1 = -61.8 clamps to 0.
        val radius = sqrt((boundBox.bottom - boundBox.top).toDouble().pow(2) + (boundBox.right - boundBox.left).toDouble().pow(2)) / 2
        val centerX = (boundBox.left + (boundBox.right - boundBox.left) / 2.0).toFloat()
        val centerY = (boundBox.top + (boundBox.bottom - boundBox.top) / 2.0).toFloat()
        val x0 = max(boundBox.left.toDouble(), min(boundBox.right.toDouble(), centerX - radius * cos(angle))).toFloat()
        val y0 = min(boundBox.bottom.toDouble(), max(boundBox.top.toDouble(), centerY - radius * sin(angle))).toFloat()
        val x1 = max(boundBox.left.toDouble(), min(boundBox.right.toDouble(), centerX + radius * cos(angle))).toFloat()
        val y1 = min(boundBox.bottom.toDouble(), max(boundBox.top.toDouble(), centerY + radius * sin(angle))).toFloat()

        // The end colour sits at (x0, y0) and the start colour at (x1, y1), so the start colour
        // lands at the top or the left.
        val gradient =
            LinearGradient(
                x0,
                y0,
                x1,
                y1,
                intArrayOf(endColor, startColor),
                null,
                Shader.TileMode.CLAMP,
            )
        // With a shader the paint colour only supplies alpha, so opaque white shows the gradient
        // at full strength.
        setTextColor(Color.WHITE)
        paint.shader = gradient
    }
}
