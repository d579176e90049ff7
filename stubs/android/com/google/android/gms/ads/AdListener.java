package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: the callbacks the screens override, all empty.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
