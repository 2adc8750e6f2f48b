package com.obvenor.contactwallpaper.viewcustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class SquareLayout(
    ctx: Context,
    attrs: AttributeSet,
) : FrameLayout(ctx, attrs) {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The parent's height constraint is ignored, so a tall or bounded height never changes the
     * square size.
     */
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        // The width spec is used for both dimensions to keep the layout square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
