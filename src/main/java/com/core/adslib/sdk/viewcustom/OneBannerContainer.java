/*
 * A FrameLayout that builds its own inner frame in the constructor, full width and wrap-content
 * height, and exposes it so callers put the banner there and not in the outer view.
 */
package com.core.adslib.sdk.viewcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner slot; the banner goes into its frame container.
 */
public class OneBannerContainer extends FrameLayout {
    private final FrameLayout frameContainer;

    public OneBannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameContainer = new FrameLayout(context);
        addView(frameContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public FrameLayout getFrameContainer() {
        return frameContainer;
    }
}
