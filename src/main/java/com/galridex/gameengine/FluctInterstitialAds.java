/*
 * Wraps a Fluct interstitial ad. initFluck builds it for an activity and ad ID and attaches a
 * callback that ignores the status. showFluckInterstitial needs initFluck first, because
 * interstitial stays null until then.
 */
package com.galridex.gameengine;

import android.app.Activity;

import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;

public class FluctInterstitialAds {



    private FluctInterstitial interstitial;
    private final FluctInterstitial.FluctInterstitialCallback interstitialCallback = new InterstitialCallback();
    public FluctInterstitialAds(){

    }

    public void initFluck(Activity act, String fluckID){
        interstitial = new FluctInterstitial(act,
                fluckID);
        interstitial.setFluctInterstitialCallback(interstitialCallback);

    }

    public void showFluckInterstitial(){
        interstitial.showIntersitialAd();
    }

    private final class InterstitialCallback implements FluctInterstitial.FluctInterstitialCallback {
        @Override
        public void onReceiveAdInfo(int statusCode) {
            // The ad status is ignored.
        }

    }
}
