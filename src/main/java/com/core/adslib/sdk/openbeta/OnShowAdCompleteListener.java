/*
 * A single callback signalling that showing an ad has completed.
 */
package com.core.adslib.sdk.openbeta;

public interface OnShowAdCompleteListener {
    void onShowAdComplete();
}
