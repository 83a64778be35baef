// Stand-in for the Adstir SDK's unit helper: dp to pixels on this screen.
package com.ad_stir.common;

import android.content.Context;

public class Dip {
    public static int dipToPx(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
