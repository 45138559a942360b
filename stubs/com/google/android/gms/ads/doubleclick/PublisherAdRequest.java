/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.doubleclick, not served; ads
 * are never rebuilt in this app). It carries nothing: it only lets callers build one and hand it
 * to loadAd.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
