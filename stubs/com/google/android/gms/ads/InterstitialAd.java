// Stand-in for Google Mobile Ads' interstitial: a load is answered by the stand-in network
// (AdRequest); a show opens the ad and, as if the player closed it, closes it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(() -> {
            loaded = true;
            listener.onAdLoaded();
        }, code -> listener.onAdFailedToLoad(code));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
