/*
 * Activity base class with one lazily built, non-cancelable dialog whose text can change while it
 * stays open.
 */
package com.core.adslib.sdk;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that shows a "loading ads" message while an interstitial counts down.
 */
public class BaseAppAdsActivity extends AppCompatActivity {
    private Dialog loadingAdsDialog;
    private TextView loadingAdsText;

    public void showLoadingAds(String message) {
        // Built on first use and then reused, so repeat calls only change the text.
        if (loadingAdsDialog == null) {
            loadingAdsText = new TextView(this);
            // setPadding takes pixels, not dp.
            loadingAdsText.setPadding(48, 48, 48, 48);
            loadingAdsDialog = new Dialog(this);
            // Back presses and outside taps cannot close it; only hideLoadingAds does.
            loadingAdsDialog.setCancelable(false);
            loadingAdsDialog.setContentView(loadingAdsText);
        }
        loadingAdsText.setText(message);
        if (!loadingAdsDialog.isShowing()) {
            loadingAdsDialog.show();
        }
    }

    public void hideLoadingAds() {
        if (loadingAdsDialog != null) {
            loadingAdsDialog.dismiss();
        }
    }
}
