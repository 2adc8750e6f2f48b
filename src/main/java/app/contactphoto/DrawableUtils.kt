/*
 * Tints with SRC_IN after mutate(), so other users of shared drawable state keep their look.
 */
package app.contactphoto

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

fun Drawable.applyColorFilter(color: Int) = mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
