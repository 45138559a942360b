/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads, not served; ads are never
 * rebuilt in this app). An abstract class with empty callbacks that callers override. The
 * stand-in interstitial only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
