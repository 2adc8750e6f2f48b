/*
 * Maps a numeric palette index and a variant flag to a packed Android ARGB color int.
 * resolveColorWithAlpha picks one of two tables, one for variant 1 and one for every other
 * variant, and looks up fractional RGB components for the index. It passes them with the alpha to
 * toArgb, which scales each 0..1 fraction to 0..255 and packs the channels. resolveColor is the
 * fully opaque shortcut, and any index missing from the chosen table falls back to white.
 */
package app.common

import android.graphics.Color

object ColorPalette {
    // Alpha comes first; every component is in the 0..1 range.
    private fun toArgb(alpha: Float, red: Float, green: Float, blue: Float): Int {
        // Math.round on a Float returns an Int; for example 0.075f*255f = 19.125 rounds to 19 and
        // 0.5f*255f = 127.5 rounds to 128. Nothing is clamped here, so callers must keep every
        // component within 0..1.
        val a = Math.round(alpha * 255f)
        val r = Math.round(red * 255f)
        val g = Math.round(green * 255f)
        val b = Math.round(blue * 255f)
        return Color.argb(a, r, g, b)
    }

    /**
     * The variant only counts as 1 or not 1, so 0, 2 or any other value all use the second table.
     * The first table covers indexes 1..25, while the second covers only sixteen selected indexes
     * between 0 and 25.
     */
    fun resolveColorWithAlpha(index: Int, variant: Int, alpha: Float): Int {
        val isDark = variant == 1
        return if (isDark) {
            when (index) {
                // Index 0 is absent from this table and falls through to white, while the other
                // table gives index 0 the same near-black that index 1 gives here.
                1 -> toArgb(alpha, 0.075f, 0.082f, 0.086f)
                2 -> toArgb(alpha, 0.898f, 0.306f, 0.275f)
                3 -> toArgb(alpha, 0.910f, 0.310f, 0.616f)
                4 -> toArgb(alpha, 0.949f, 0.800f, 0.820f)
                5 -> toArgb(alpha, 0.855f, 0.827f, 0.929f)
                6 -> toArgb(alpha, 0.576f, 0.741f, 0.357f)
                7 -> toArgb(alpha, 0.820f, 0.910f, 0.255f)
                8 -> toArgb(alpha, 0.361f, 0.655f, 0.576f)
                9 -> toArgb(alpha, 0.180f, 0.733f, 0.667f)
                10 -> toArgb(alpha, 0.780f, 0.984f, 0.812f)
                11 -> toArgb(alpha, 0.141f, 0.647f, 0.906f)
                12 -> toArgb(alpha, 0.498f, 0.827f, 0.980f)
                13 -> toArgb(alpha, 0.820f, 0.925f, 0.965f)
                14 -> toArgb(alpha, 0.902f, 0.478f, 0.333f)
                15 -> toArgb(alpha, 0.902f, 0.592f, 0.302f)
                16 -> toArgb(alpha, 0.922f, 0.773f, 0.337f)
                17 -> toArgb(alpha, 0.961f, 0.890f, 0.404f)
                18 -> toArgb(alpha, 0.271f, 0.518f, 0.667f)
                19 -> toArgb(alpha, 0.189f, 0.267f, 0.471f)
                20 -> toArgb(alpha, 0.329f, 0.235f, 0.580f)
                21 -> toArgb(alpha, 0.518f, 0.168f, 0.671f)
                22 -> toArgb(alpha, 0.404f, 0.176f, 0.169f)
                23 -> toArgb(alpha, 0.310f, 0.337f, 0.392f)
                24 -> toArgb(alpha, 0.561f, 0.576f, 0.608f)
                25 -> toArgb(alpha, 0.808f, 0.816f, 0.827f)
                else -> toArgb(alpha, 1f, 1f, 1f)
            }
        } else {
            // Indexes missing here, such as 1, 2 or 3, resolve to white; with variant 1 the same
            // indexes give distinct colors.
            when (index) {
                0 -> toArgb(alpha, 0.075f, 0.082f, 0.086f)
                4 -> toArgb(alpha, 0.898f, 0.275f, 0.357f)
                5 -> toArgb(alpha, 0.439f, 0.255f, 0.937f)
                7 -> toArgb(alpha, 0.141f, 0.353f, 0.000f)
                10 -> toArgb(alpha, 0.133f, 0.541f, 0.196f)
                12 -> toArgb(alpha, 0.071f, 0.353f, 0.490f)
                13 -> toArgb(alpha, 0f, 0.490f, 0.675f)
                14 -> toArgb(alpha, 0f, 0.223f, 0.325f)
                16 -> toArgb(alpha, 0.282f, 0.212f, 0.000f)
                17 -> toArgb(alpha, 0.200f, 0.239f, 0.047f)
                18 -> toArgb(alpha, 0.898f, 0.980f, 1.000f)
                19 -> toArgb(alpha, 0.913f, 0.996f, 1.000f)
                20 -> toArgb(alpha, 0.941f, 0.922f, 1.000f)
                22 -> toArgb(alpha, 1.000f, 0.851f, 0.000f)
                23 -> toArgb(alpha, 1.000f, 0.953f, 0.000f)
                25 -> toArgb(alpha, 0.357f, 0.259f, 0.388f)
                else -> toArgb(alpha, 1f, 1f, 1f)
            }
        }
    }

    /**
     * An alpha of 1.0 scales to round(255f) = 255, so the result is fully opaque. For example,
     * resolveColor(2, 1) gives red round(228.99) = 229, green round(78.03) = 78 and blue
     * round(70.125) = 70, which is argb(255, 229, 78, 70).
     */
    fun resolveColor(index: Int, variant: Int): Int {
        return resolveColorWithAlpha(index, variant, 1.0f)
    }
}
