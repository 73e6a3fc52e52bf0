/*
 * Stand-in for Google Mobile Ads, which no registry here serves and which needs an ad network.
 * It loads no ads: every load fails with no fill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Its builder takes no keywords or test devices, unlike the real one, so all requests are alike.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Answers a load on the main thread, after the caller's own code, so that a listener set just
     * after loadAd still hears of it.
     */
    void fail(final AdListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.getAdListener() != null) {
                    holder.getAdListener().onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    interface AdListenerHolder {
        AdListener getAdListener();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
