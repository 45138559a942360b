/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.doubleclick, not served;
 * ads are never rebuilt in this app). A plain view that is GONE and takes no room, so layouts
 * that hold it look as if the banner never filled. loadAd does nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PublisherAdView extends View {

    public PublisherAdView(Context context) {
        this(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublisherAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** No ad is ever served, so nothing is shown. */
    public void loadAd(PublisherAdRequest request) {
    }
}
