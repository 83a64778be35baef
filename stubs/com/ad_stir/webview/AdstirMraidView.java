// Stand-in for the Adstir SDK's MRAID ad view: an empty view of its ad size in dp, as a layout
// allows; no ad is fetched.
package com.ad_stir.webview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ad_stir.common.Dip;

public class AdstirMraidView extends FrameLayout {
    public enum AdSize {
        Size300x250(300, 250);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final AdSize size;

    public AdstirMraidView(Activity activity, String media, int spot, AdSize size, long interval) {
        super(activity);
        this.size = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(Dip.dipToPx(getContext(), size.width), widthMeasureSpec),
                resolveSize(Dip.dipToPx(getContext(), size.height), heightMeasureSpec));
    }
}
