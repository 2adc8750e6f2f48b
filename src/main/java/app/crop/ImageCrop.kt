/*
 * Takes the largest square from a bitmap and optionally scales it to a given side length.
 */
package app.crop

import android.graphics.Bitmap

class ImageCrop {
    companion object {
        // Crops a square of the shorter side (centred horizontally for wide images), then scales it
        fun cropSquare(bitmap: Bitmap, scaledWidth: Int): Bitmap {
            var px = scaledWidth
            val w: Int = bitmap.width
            var h: Int = bitmap.height
            val cropWidth: Int = w.coerceAtMost(h)
            val cropHeight: Int = w.coerceAtMost(h)
            // For 400×300, left is 200 − 150 = 50, taking columns 50 to 349; tall images always
            // keep their top rows, since the top offset is 0.
            val left = if (w > h) (w / 2f - h / 2f).toInt() else 0
            var finalBitmap = Bitmap.createBitmap(bitmap, left, 0, cropWidth, cropHeight)
            // The cropped bitmap is always square here, so a non-positive width becomes -1 and no
            // scaling happens.
            if (px <= 0) px = if (finalBitmap.width != finalBitmap.height) finalBitmap.width else -1
            if (px > 0) {
                val scaledBitmap = Bitmap.createScaledBitmap(finalBitmap, px, px, true)
                // Recycles the intermediate crop only when it is neither the result nor the
                // caller's bitmap, since either create call may return its input unchanged.
                if (finalBitmap != scaledBitmap && finalBitmap != bitmap) finalBitmap.recycle()
                finalBitmap = scaledBitmap
            }
            return finalBitmap
        }
    }
}
