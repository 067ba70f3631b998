// Stand-in for the ad service's SDK (not rebuilt here): only what the app calls. No ad is ever served.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here, whereas the SDK sets up the ad network.
     */
    public static void initialize(Context context) {
    }
}
