// Stand-in for the AdMob SDK's AdRequest, which is not served here: the builder takes the test
// devices that the app names and nothing reads them. No ad is requested from any network.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
