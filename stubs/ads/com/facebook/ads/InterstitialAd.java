// Stand-in for the ad service's SDK (not rebuilt here): only what the app calls. No ad is ever served:
// every load reports "No fill" to the listener's onError.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadAdConfigBuilder buildLoadAdConfig() {
        return new LoadAdConfigBuilder();
    }

    /**
     * Reports "No fill" to onError at once and never calls onAdLoaded, whereas the SDK loads over
     * the network first.
     */
    public void loadAd(LoadAdConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, new AdError("No fill"));
        }
    }

    public void show() {
    }

    public static class LoadAdConfig {
        InterstitialAdListener listener;
    }

    public static class LoadAdConfigBuilder {
        private final LoadAdConfig config = new LoadAdConfig();

        public LoadAdConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return config;
        }
    }
}
