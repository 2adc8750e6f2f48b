/*
 * Drives the photo editor under Robolectric with native graphics, so real pixels can be read back
 * from the saved result. Each test starts from a two-coloured 300x200 photo placed as the only
 * entry of AppConstants.recentPhotos, then opens EditImageActivity, which works on that entry.
 * Rotation, flip and the rotation ruler are operated through their own views. tapDone waits for
 * the activity to finish and reads the edited bitmap from index 0 of the same shared list, so the
 * list must be cleared and refilled before every launch.
 */
package com.obvenor.contactwallpaper.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import app.common.AppConstants
import app.crop.CropImageView
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.PhotoModel
import com.obvenor.contactwallpaper.photoedit.crop.ValueScrollerView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditImageTest {
    private lateinit var activity: EditImageActivity

    // A 300x200 photo, red on its left half and blue on its right, opened as PreviewActivity does.
    @Before
    fun openEditor() {
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        // The clip limits the second fill to x 150..299, so x 0..149 stays red.
        Canvas(bitmap).apply { drawColor(Color.RED); clipRect(150, 0, 300, 200); drawColor(Color.BLUE) }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The list is static and outlives a single test; clearing it makes index 0 this photo and
        // no earlier one.
        AppConstants.recentPhotos.clear()
        AppConstants.recentPhotos.add(PhotoModel(file.path, BitmapFactory.decodeFile(file.path)))
        activity = Robolectric.buildActivity(EditImageActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditImageActivity::class.java)).setup().get()
        // Runs the editor's posted layout and image loading before any test touches its views.
        idle(500)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Saving finishes off the main thread, so the loop alternates real sleeps with looper idling
     * for up to 100 rounds of 50 ms (about 5 s) until the activity finishes; the bitmap is then
     * read from index 0, where the editor puts its result.
     */
    private fun tapDone(): Bitmap {
        activity.findViewById<TextView>(R.id.tvDone).performClick()
        for (i in 0 until 100) {
            if (activity.isFinishing) break
            Thread.sleep(50)
            idle(50)
        }
        assertEquals(1142, shadowOf(activity).resultCode)
        return AppConstants.recentPhotos[0].bitmap
    }

    /**
     * The crop view is added at runtime as the container's first child, so it is found by position
     * rather than by id.
     */
    private fun cropView() = activity.findViewById<FrameLayout>(R.id.cropContainer).getChildAt(0) as CropImageView

    @Test
    fun rotatedCropIsReturnedAsSquareOfShorterSide() {
        activity.findViewById<android.view.View>(R.id.ivRotate).performClick()
        idle(500)
        // One tap on ivRotate is a quarter turn to the left, held as -90 degrees.
        assertEquals(-90f, cropView().imageRotation, 0.01f)
        val result = tapDone()
        // Rotated, the 300x200 photo is 200 wide and 300 tall; the result is cut to a square of
        // the shorter side, 200 by 200.
        assertEquals(200, result.width)
        assertEquals(200, result.height)
        // Turned a quarter to the left, the red left half lies at the bottom.
        assertEquals(Color.BLUE, result.getPixel(100, 20))
        assertEquals(Color.RED, result.getPixel(100, 180))
    }

    @Test
    fun flipIsKeptInTheSavedPhoto() {
        activity.findViewById<android.view.View>(R.id.ivFlip).performClick()
        idle(500)
        val result = tapDone()
        // A horizontal flip moves the blue right half to the left, so x 20 reads blue and x 180
        // red.
        assertEquals(Color.BLUE, result.getPixel(20, 100))
        assertEquals(Color.RED, result.getPixel(180, 100))
    }

    @Test
    fun aRelayoutKeepsTheRotationTheUserSet() {
        activity.findViewById<ValueScrollerView>(R.id.rotationScroller).currentValue = 10f
        // A forced layout pass must keep the 10 degrees set through the ruler rather than reset
        // the image rotation.
        cropView().requestLayout()
        idle(100)
        assertEquals(10f, cropView().imageRotation, 0.1f)
    }

    @Test
    fun smallAngleSnapsImageAndLabelToZero() {
        val ruler = activity.findViewById<ValueScrollerView>(R.id.rotationScroller)
        // While dragging, even 0.25 degrees is applied to the image at once.
        ruler.currentValue = 0.25f
        assertEquals(0.25f, cropView().imageRotation, 0.1f)
        val now = SystemClock.uptimeMillis()
        // Lifting the finger on the ruler's scroller ends the drag; only then does the small angle
        // snap to 0 in both the image and the tvAngle label.
        ruler.scroller!!.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle(300)
        assertEquals(0f, cropView().imageRotation, 0.01f)
        assertEquals("0°", activity.findViewById<TextView>(R.id.tvAngle).text.toString())
    }
}
