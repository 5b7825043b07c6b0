// Stand-in for the Unity Ads SDK, which is not served here: no video is fetched or played. It is
// initialised by initialize, ready once initialised, and show tells the listener that the video
// started and finished.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Build;

public final class UnityAds {
    private static final String PLACEMENT_ID = "rewardedVideo";
    private static boolean initialized;
    private static IUnityAdsListener listener;

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = true;
        listener.onUnityAdsReady(PLACEMENT_ID);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static void show(Activity activity) {
        if (!isReady()) {
            return;
        }
        listener.onUnityAdsStart(PLACEMENT_ID);
        listener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
    }
}
