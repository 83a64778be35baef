// Stand-in for Google Mobile Ads' banner view: a load is answered by the stand-in network
// (AdRequest); the view shows no creative and measures to its ad size, as a layout allows.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener = new AdListener() {
    };
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            setMeasuredDimension(resolveSize(Math.round(adSize.width * density), widthMeasureSpec),
                    resolveSize(Math.round(adSize.height * density), heightMeasureSpec));
        }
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
