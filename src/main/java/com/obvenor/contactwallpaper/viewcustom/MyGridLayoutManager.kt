/*
 * A GridLayoutManager that keeps two superclass constructors but opts out of predictive item
 * animations.
 */
package com.obvenor.contactwallpaper.viewcustom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager

class MyGridLayoutManager : GridLayoutManager {
    constructor(
        context: Context,
        spanCount: Int,
    ) : super(context, spanCount)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * False makes RecyclerView skip the predictive pre-layout pass when animating items.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
