/*
 * Stand-in for the ad service's full-screen ad (com.google.android.gms.ads.doubleclick, not
 * served; ads are never rebuilt in this app). No ad is ever served: each loadAd ends in
 * onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main thread so it runs after the caller's
 * own code (callers set the listener after loadAd; the listener is read when the post runs, and
 * a missing listener is skipped). show() does nothing, as there is never an ad to show.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    /** The code handed to onAdFailedToLoad: the request went through but no ad was there. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Never an ad to show. */
    public void show() {
    }
}
