// Stand-in for the AdMob SDK's AdListener, which is not served here: the callbacks the app
// overrides, called by the stand-in InterstitialAd.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
