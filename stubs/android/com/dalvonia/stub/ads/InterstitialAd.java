/*
 * Stand-in for the ad network's full-screen (interstitial) ad, which can't be had here: loading
 * fetches nothing and completes on the main thread's next turn; show() opens the placeholder
 * AdActivity for the unit id.
 */
package com.dalvonia.stub.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface AdListener {
        void onAdLoaded();
    }

    private final Context context;
    private final String unitId;

    public InterstitialAd(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void loadAd(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        AdActivity.open(context, unitId);
    }
}
