package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK's delegate: the interstitial events a host can react to.
 */
public abstract class ChartboostDelegate {

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }
}
