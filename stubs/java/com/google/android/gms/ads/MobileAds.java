// Stand-in for Google's ad service (not rebuilt here): initialize does nothing and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Both arguments are ignored; the public method uses them to start the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
