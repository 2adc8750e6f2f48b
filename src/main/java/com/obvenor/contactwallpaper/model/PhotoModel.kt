/*
 * Pairs a fixed file path with its decoded bitmap, which can be replaced later.
 */
package com.obvenor.contactwallpaper.model

import android.graphics.Bitmap

data class PhotoModel(val path: String, var bitmap: Bitmap)
