/*
 * Reads the EXIF orientation tag of an image file and turns it into matrices that either make a
 * decoded bitmap upright or map a rectangle back into the stored pixel frame. readOrientation
 * returns 0 when the tag can't be read, and applyOrientation and rotateRect treat 0 like
 * ORIENTATION_NORMAL by returning their input unchanged. Both matrix builders cover the same
 * cases, and any other value gives an identity matrix.
 */
package app.crop

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import androidx.exifinterface.media.ExifInterface

object ExifOrientation {

    fun applyOrientation(bitmap: Bitmap, exifPath: String?): Bitmap {
        val orientation = readOrientation(exifPath)
        if (orientation == 0 || orientation == ExifInterface.ORIENTATION_NORMAL) return bitmap
        
        val matrix = orientationMatrix(orientation)
        // Builds a new bitmap with the transform applied and filtering on; a 90° rotation swaps
        // its width and height, and the input bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun readOrientation(exifPath: String?): Int {
        // 0 stays distinct from ORIENTATION_NORMAL and is returned when exifPath is null (the !!
        // throws inside the try) or the file can't be read.
        var orientation = 0
        try {
            ExifInterface(exifPath!!).apply {
                orientation = getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        } catch (ex: Exception) { }
        return orientation
    }

    fun orientationMatrix(orientation: Int): Matrix {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
            // postScale applies after the rotation, so (x, y) rotates to (-y, x) and then mirrors
            // to (y, x).
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
        }
        return matrix
    }

    /**
     * Mirrors undo themselves, so the flip cases match orientationMatrix while the rotations are
     * negated; the diagonal cases compose to the same mapping as the forward matrix, e.g.
     * transpose sends (x, y) to (y, x) both ways.
     */
    fun inverseOrientationMatrix(orientation: Int): Matrix {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(-90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(-180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(1f, -1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(90f)
                matrix.postScale(1f, -1f)
            }
        }
        return matrix
    }

    /**
     * Both rects go through the same inverse matrix, which can move them into negative
     * coordinates; subtracting the mapped image rect's left and top re-bases the result. With
     * ROTATE_90, image (0,0,300,400) maps to (0,-300,400,0) and crop (0,0,100,50) to
     * (0,-100,50,0), giving (0,200,50,300).
     */
    fun rotateRect(rect: Rect, imageRect: Rect?, exifPath: String?): Rect {
        val orientation = readOrientation(exifPath)
        if (orientation == 0 || orientation == ExifInterface.ORIENTATION_NORMAL) return rect
        val outRectF = RectF(rect)
        val imageRectF = RectF(imageRect)
        inverseOrientationMatrix(orientation).apply {
            mapRect(outRectF)
            mapRect(imageRectF)
        }
        return Rect(
            (outRectF.left - imageRectF.left).toInt(),
            (outRectF.top - imageRectF.top).toInt(),
            (outRectF.right - imageRectF.left).toInt(),
            (outRectF.bottom - imageRectF.top).toInt()
        )
    }
}
