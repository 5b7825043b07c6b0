// Stand-in for the AdMob SDK's interstitial, which is not served here: loadAd makes it loaded at
// once, and show opens a plain placeholder dialog whose Close button calls the listener's
// onAdClosed. Like a real interstitial it shows once per load.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new AlertDialog.Builder(context)
                .setMessage("Interstitial ad")
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                })
                .show();
    }
}
