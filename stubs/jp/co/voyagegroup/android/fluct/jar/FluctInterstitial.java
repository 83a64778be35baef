// Stand-in for the Fluct SDK's interstitial: a show puts an empty dialog over the activity and
// reports success to the callback.
package jp.co.voyagegroup.android.fluct.jar;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class FluctInterstitial {
    public static final int SUCCESS = 0;

    private final Activity activity;
    private FluctInterstitialCallback callback;

    public FluctInterstitial(Activity activity, String mediaId) {
        this.activity = activity;
    }

    public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
        this.callback = callback;
    }

    public void showIntersitialAd() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new View(activity));
        dialog.show();
        callback.onReceiveAdInfo(SUCCESS);
    }

    public interface FluctInterstitialCallback {
        void onReceiveAdInfo(int statusCode);
    }
}
