/*
 * Converts bitmaps in two ways: a blurred copy produced by a GL-based filter handler, and JPEG
 * bytes for storing as a contact photo.
 */
package app.contactphoto

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.text.MessageFormat
import org.wysaid.common.SharedContext
import org.wysaid.nativePort.CGEImageHandler

fun Bitmap.applyBlur(): Bitmap {

    // The filter needs a current GL context. The result is read before the handler and the context
    // are released.
    val context = SharedContext.create()
    context.makeCurrent()

    val imageHandler = CGEImageHandler()
    // The handler works from this bitmap, and the filtered copy is returned, so the receiver
    // itself is not changed by the filter.
    imageHandler.initWithBitmap(this)

    val blurConfig = MessageFormat.format("@blur lerp {0}", "0.7")
    imageHandler.setFilterWithConfig(blurConfig);
    imageHandler.processFilters()

    val resultBitmap = imageHandler.resultBitmap
    imageHandler.release()
    context.release()

    return resultBitmap
}

fun Bitmap.toJpegBytes(): ByteArray {
    var baos: ByteArrayOutputStream? = null
    try {
        baos = ByteArrayOutputStream()
        // The image is compressed to JPEG at quality 80, and finally closes the buffer even if
        // compress throws.
        this.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        return baos.toByteArray()
    } finally {
        baos?.close()
    }
}
