package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' request: it only remembers the test devices it was built with.
 */
public class AdRequest {

    private final java.util.Set<String> testDevices;

    private AdRequest(java.util.Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    /**
     * Matches the raw Android ID here, while the real SDK matches an MD5 hash of it.
     */
    public boolean isTestDevice(Context context) {
        return testDevices.contains(android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));
    }

    public static class Builder {
        private final java.util.Set<String> testDevices = new java.util.HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
