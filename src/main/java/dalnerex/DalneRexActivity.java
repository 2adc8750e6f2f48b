package dalnerex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * Routes component-targeted startActivity calls and back presses through the ad flow. The real
 * action runs only after the flow completes.
 */
public class DalneRexActivity extends AppCompatActivity {

    // Flag to check if an ad is currently being shown
    protected boolean showingAd = false;

    /**
     * Clears the shared callback so that a later flow does not run this continuation again.
     */
    private void onAdFlowFinished(final AdFlowCallback callback) {
        showingAd = false;

        DalneRexManager.setCallback(null);

        if (callback != null) {
            callback.onFlowComplete();
        }
    }

    private void launchIntentDirectly(Intent intent) {
        Log.d("[Auto Ads]", "Validation Complete");
        // Calls super so this launch does not re-enter the overridden startActivity and the ad
        // flow.
        super.startActivity(intent);
    }

    @Override
    /*
     * Called when the activity is first created.
     * Adds a custom back press callback.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, createBackCallback());
    }

    protected void showAdThenRun(boolean showDialog, @Nullable AdFlowCallback callback) {
        if (!(DalneRexManager.getInstance().isEnabled())) {
            // If ads are disabled, run the continuation logic only
            if (callback != null) {
                callback.onFlowComplete();
            }
            return;
        }
        // Prevents nested flows. A second request while one is pending runs its continuation
        // immediately.
        if (showingAd) {
            // Ad is already showing — skip ad and go directly to the continuation logic
            if (callback != null) {
                callback.onFlowComplete();
            }
            return;
        }

        showingAd = true;

        // Set up a callback to run the original action after the ad finishes
        DalneRexManager.setCallback(() -> {
            onAdFlowFinished(callback);
        });

        DalneRexManager.tryShowInterstitial(this, showDialog);
    }

    @Override
    /*
     * Intercepts startActivity calls and shows an ad before opening another activity.
     */
    public void startActivity(Intent intent) {
        // Intents with an action are started directly, without the ad flow
        if (!TextUtils.isEmpty(intent.getAction())) {
            super.startActivity(intent);
            return;
        }

        // Intents with no action and no component throw NullPointerException here. The ad's own
        // activity must bypass the flow, or opening it would start another flow.
        if (Objects.requireNonNull(intent.getComponent()).getClassName().equals("com.google.android.gms.ads.AdActivity")) {
            super.startActivity(intent);
            return;
        }

        // Show the ad before proceeding with the normal activity launch
        showAdThenRun(false, () -> {launchIntentDirectly(intent);});
    }

    @NonNull
    protected OnBackPressedCallback createBackCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // On back press, show an ad and then finish the activity
                showAdThenRun(false, this::finishActivity);
            }

            private void finishActivity() {
                DalneRexActivity.this.finish();
            }

        };
    }
}
