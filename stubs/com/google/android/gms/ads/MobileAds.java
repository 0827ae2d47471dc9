// Stand-in for the mobile ad service (not rebuilt here): it never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
