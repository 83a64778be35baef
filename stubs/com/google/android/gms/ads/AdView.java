// Stand-in for Google Mobile Ads' banner view: a load is answered by the stand-in network
// (AdRequest); the view shows no creative.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(() -> listener.onAdLoaded(), code -> listener.onAdFailedToLoad(code));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
