/*
 * Stand-in for Google Mobile Ads, which no registry here serves and which needs an ad network.
 * It loads no ads: every load fails with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ignores the unit ID; the real loadAd throws if none was set.
 */
public class InterstitialAd implements AdRequest.AdListenerHolder {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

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

    public void show() {
        // Never loaded, so there is nothing to show.
    }
}
