// Stand-in for the AdGeneration SDK's listener.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public void onReceiveAd(Object ad) {
    }

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode);

    public void onOpenUrl() {
    }
}
