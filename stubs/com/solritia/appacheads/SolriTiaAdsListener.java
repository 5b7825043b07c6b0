// Stand-in for the house ad library's listener, which is not served here.
package com.solritia.appacheads;

public interface SolriTiaAdsListener {
    void onFailed();

    void onAdClosed();

    void onAdLoaded();
}
