/*
 * Static shortcuts that send a named analytics event through FirebaseTracking, using the context
 * that AppContext holds.
 */
package com.core.adslib.sdk.openbeta;

import android.os.Bundle;

import com.core.adslib.sdk.FirebaseTracking;

public class MyTracking {
    public static void logEventFirebase(String eventName) {
        FirebaseTracking.logEventFirebase(AppContext.get().getContext(), eventName);
    }

    public static void logEventFirebase(String eventName, String value) {
        Bundle params = new Bundle();
        // The optional value travels under the single parameter key "value".
        params.putString("value", value);
        FirebaseTracking.logEventFirebase(AppContext.get().getContext(), eventName, params);
    }
}
