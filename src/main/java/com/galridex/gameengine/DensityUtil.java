package com.galridex.gameengine;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to pixels at the screen's density, rounded. Example: 50 dp at density 3 gives
     * 150.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
