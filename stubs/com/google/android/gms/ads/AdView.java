/*
 * Stand-in for the ad service's banner view (not the real library): an empty view that serves
 * no ads, so MainActivity runs without the ad service.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No-op; the real AdView requests a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
