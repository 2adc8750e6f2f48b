/*
 * Logs Firebase Analytics events after forcing the event name into a valid form.
 */
package com.core.adslib.sdk;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracking {
    /** Firebase takes event names of at most 40 letters, digits and underscores. */
    public static void logEventFirebase(Context context, String eventName, Bundle params) {
        // Every other character becomes an underscore: "Home Screen!" becomes "Home_Screen_".
        String name = eventName.replaceAll("[^A-Za-z0-9_]", "_");
        // A name longer than 40 characters keeps its first 40.
        FirebaseAnalytics.getInstance(context).logEvent(name.substring(0, Math.min(40, name.length())), params);
    }

    public static void logEventFirebase(Context context, String eventName) {
        logEventFirebase(context, eventName, null);
    }
}
