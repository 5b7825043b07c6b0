// Stand-in for the house ad library's dialog, which is not served here: LoadAd makes it loaded at
// once, and show (the DialogFragment's own) opens a plain placeholder whose Close button calls the
// listener's onAdClosed. It shows once per load.
package com.solritia.appacheads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AdsDialog extends DialogFragment {
    private SolriTiaAdsListener listener;
    private boolean loaded;

    public void setListener(SolriTiaAdsListener listener) {
        this.listener = listener;
    }

    public void LoadAd(String adUnitId, Context context) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loaded = false;
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage("House ad")
                .setPositiveButton("Close", (dialog, which) -> {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                })
                .create();
    }
}
