/*
 * Draws a crop overlay: everything outside the crop rectangle is dimmed with a translucent colour,
 * and the rectangle itself gets a three-by-three grid whose outer lines sit on its border. Every
 * style setter and setCropRect call invalidate, so onDraw rebuilds its paint and paths from the
 * current fields on each draw.
 */
package app.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

class CropOverlayView(context: Context?) : View(context) {

    var inactiveRegionColor: Int = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }

    var inactiveRegionAlpha: Float = .65f
        set(value) {
            field = value
            invalidate()
        }

    private var cropRect: RectF = RectF()

    /**
     * Keeps the caller's RectF object itself rather than a copy, so mutating that object later
     * changes what the next draw shows.
     */
    fun setCropRect(rectF: RectF) {
        cropRect = rectF
        invalidate()
    }

    var activeRegionGridLineColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    var activeRegionGridLineWidth: Float = 3f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The initial empty RectF has zero size, so nothing is dimmed until a real crop rect is
        // set.
        if (cropRect.width() == 0F || cropRect.height() == 0F) return
        val paint = Paint().apply {
            isAntiAlias = true
        }
        // The dimmed shape is the whole view minus the crop rect, so the crop area is left
        // untouched instead of being painted over.
        val inactive = Path().apply { addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW) }.apply {
            val crop = Path().apply { addRect(cropRect, Path.Direction.CW) }
            op(crop, Path.Op.DIFFERENCE)
        }
        // Inactive area
        paint.apply {
            color = inactiveRegionColor
            // Alpha is set after color because assigning a colour also replaces the paint's alpha;
            // 0.65 gives 255 × 0.65 = 165.75, truncated to 165.
            alpha = (255f * inactiveRegionAlpha).toInt()
            canvas.drawPath(inactive, paint)
        }
        // For a 300-wide rect, w is 100, and i from 0 to 3 puts vertical lines at left + 0, 100,
        // 200 and 300.
        val w = cropRect.width() / 3f
        val h = cropRect.height() / 3f

        // Active grid
        paint.apply {
            color = activeRegionGridLineColor
            // The paint was just made translucent, so it is reset to opaque before drawing the
            // grid.
            alpha = 255
            strokeWidth = activeRegionGridLineWidth
            for (i in 0..3) {
                canvas.drawLine(cropRect.left, cropRect.top + i * h, cropRect.right, cropRect.top + i * h, this)
                canvas.drawLine(cropRect.left + i * w, cropRect.top, cropRect.left + i * w, cropRect.bottom, this)
            }
        }
    }
}
