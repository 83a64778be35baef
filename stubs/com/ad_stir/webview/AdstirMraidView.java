// Stand-in for the Adstir SDK's MRAID ad view: an empty view; no ad is fetched.
package com.ad_stir.webview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdstirMraidView extends FrameLayout {
    public enum AdSize {
        Size300x250
    }

    public AdstirMraidView(Activity activity, String media, int spot, AdSize size, long interval) {
        super(activity);
    }
}
