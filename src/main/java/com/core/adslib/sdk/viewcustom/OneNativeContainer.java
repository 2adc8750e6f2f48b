/*
 * A bare FrameLayout subclass with no behaviour of its own, so layouts and view lookups can tell
 * this slot apart by its type.
 */
package com.core.adslib.sdk.viewcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Native ad slot; the ad view is put in as its only child.
 */
public class OneNativeContainer extends FrameLayout {
    public OneNativeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
