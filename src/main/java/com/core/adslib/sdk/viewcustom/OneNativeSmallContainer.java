/*
 * In code the same as OneNativeContainer: a bare FrameLayout subclass whose separate type sets
 * this slot apart in layouts and lookups.
 */
package com.core.adslib.sdk.viewcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Native ad slot; the ad view is put in as its only child.
 */
public class OneNativeSmallContainer extends FrameLayout {
    public OneNativeSmallContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
