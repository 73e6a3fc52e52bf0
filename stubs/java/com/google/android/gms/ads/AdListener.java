/*
 * Stand-in for Google Mobile Ads, which no registry here serves and which needs an ad network.
 * It loads no ads: every load fails with no fill.
 */
package com.google.android.gms.ads;

/**
 * Declares only the load callbacks; the real class also reports opening, closing and clicks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
