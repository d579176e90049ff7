package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' initialiser (the ad service is not rebuilt): does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
