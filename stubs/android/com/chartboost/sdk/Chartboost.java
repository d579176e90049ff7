package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK (the ad service is not rebuilt): no interstitial is ever
 * available, so each request reports at once to the registered delegate that none loaded.
 */
public class Chartboost {

    private static ChartboostDelegate delegate;

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void showInterstitial(String location) {
        if (delegate != null) {
            delegate.didFailToLoadInterstitial(location);
        }
    }
}
