// Stand-in for the AdGeneration SDK's ad view, a network that fills: start() answers on the main
// looper, to the listener set by then, with what a test handed it (a native ad or an error code),
// else with a plain ad.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.util.ArrayDeque;
import java.util.Queue;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        FREE;

        public AdFrameSize setSize(int width, int height) {
            return this;
        }
    }

    private static final Queue<Object> responses = new ArrayDeque<>();

    private ADGListener listener;
    private String locationId;

    public ADG(Context context) {
        super(context);
    }

    /** Hands the network the answer to a coming start(): an ADGNativeAd or an ADGErrorCode. */
    public static void respond(Object response) {
        responses.add(response);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setAdFrameSize(AdFrameSize size) {
    }

    public void setAdScale(double scale) {
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
    }

    public void setEnableTestMode(boolean testMode) {
    }

    public void setInformationIconViewDefault(boolean show) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void start() {
        final Object response = responses.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response instanceof ADGNativeAd) {
                listener.onReceiveAd(response);
            } else if (response instanceof ADGConsts.ADGErrorCode) {
                listener.onFailedToReceiveAd((ADGConsts.ADGErrorCode) response);
            } else {
                listener.onReceiveAd();
            }
        });
    }

    public void stop() {
    }

    public void delegateViewManagement(View view, ADGNativeAd nativeAd) {
    }

    public void destroyAdView() {
    }
}
