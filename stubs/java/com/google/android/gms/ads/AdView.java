/*
 * Stand-in for Google Mobile Ads, which no registry here serves and which needs an ad network.
 * It loads no ads: every load fails with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner's place in a layout; it stays empty.
 */
public class AdView extends FrameLayout implements AdRequest.AdListenerHolder {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skips the real view's check that ad size and unit ID are set.
     */
    public void loadAd(AdRequest request) {
        request.fail(this);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }
}
