/*
 * Plain mutable holder; every field starts at zero, and nothing here checks or links the values.
 */
package app.crop

/**
 * The editor's state when Done is tapped: the image transform, the ruler angle and the crop
 * region in file pixels.
 */
class CropState {
    var imageX = 0f
    var imageY = 0f
    var imageScale = 0f
    var imageRotation = 0f
    var scrollerAngle = 0f
    var lastIntentionalScale = 0f
    var flipState = 0
    var cropLeft = 0
    var cropTop = 0
    var cropRight = 0
    var cropBottom = 0
    var ratioId = 0
}
