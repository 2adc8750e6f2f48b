/*
 * Selects among three native ad kinds by constant.
 */
package com.core.adslib.sdk;

public enum NativeType {
    NATIVE_NORMAL, NATIVE_CACHE_1, NATIVE_CACHE_2
}
