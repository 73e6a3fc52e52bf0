/*
 * Stand-in for Google Mobile Ads, which no registry here serves and which needs an ad network.
 * It loads no ads: every load fails with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Offers only initialize and ignores both its arguments, where the real class starts its SDK with
 * them.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        // Nothing to set up without an ad network.
    }
}
